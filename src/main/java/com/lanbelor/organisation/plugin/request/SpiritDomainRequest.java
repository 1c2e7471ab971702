/*
 * Carries a domain name, domain ID and namespace as a request built on EhrRequestBase; the values
 * come from the three-argument constructor or the setters, and toString adds them to the base
 * request's text.
 */
package com.lanbelor.organisation.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 *
 * Request to manage Domains in Directory
 *
 *
 */
public class SpiritDomainRequest extends EhrRequestBase {

	private static final long serialVersionUID = 2926556285932643035L;
	private String domainName = null;
	private String domainID = null;
	private String namespace = null;
	
	
	public SpiritDomainRequest(){
		
	}

	public SpiritDomainRequest(String domainName, String domainID, String namespace) {
		super();
		this.domainName = domainName;
		this.domainID = domainID;
		this.namespace = namespace;
	}

	@Override
	public String toString() {
		// Starts from the base class's text for this runtime class, then adds one "label: value"
		// line per field; a null field prints as "null", and a blank line ends the block.
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append("domainName: " + domainName + "\n");
		sb.append("domainID: " + domainID + "\n");
		sb.append("namespace: " + namespace + "\n");
		sb.append("\n");
		return sb.toString();
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getDomainID() {
		return domainID;
	}

	public void setDomainID(String domainID) {
		this.domainID = domainID;
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String namespace) {
		this.namespace = namespace;
	}
	

}
