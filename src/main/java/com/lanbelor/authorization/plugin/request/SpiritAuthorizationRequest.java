/*
 * Holds one user DTO, an application name, a role and a single policy request, the one-policy
 * counterpart of the list-based multi request. The four-argument constructor routes every value
 * through its setter, and the no-argument one leaves each field null. toString builds on the
 * buffer from toStringBaseRequest and appends the user, application and role, each on its own
 * labelled line.
 */
package com.lanbelor.authorization.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.tmed.cldtouser.PolicyRequestClientDto;
import com.tmed.cldtouser.SpiritUserClientDto;

public class SpiritAuthorizationRequest extends EhrRequestBase {
	private static final long serialVersionUID = 7758469558470540319L;
	private SpiritUserClientDto user = null;
	private String application = null;
	private String role = null;
	private PolicyRequestClientDto policyRequest = null;
	public SpiritAuthorizationRequest(SpiritUserClientDto user, String application, String role, PolicyRequestClientDto policyRequest) {
		setUser(user);
		setApplication(application);
		setRole(role);
		setPolicyRequest(policyRequest);
	}
	
	public SpiritAuthorizationRequest() {
	}

	
	/**
	 * @param user the user to set
	 */
	public void setUser(SpiritUserClientDto user) {
		this.user = user;
	}
	/**
	 * @return the user
	 */
	public SpiritUserClientDto getUser() {
		return user;
	}
	public void setApplication(String application) {
		this.application = application;
	}
	public String getApplication() {
		return application;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public String getRole() {
		return role;
	}

	public void setPolicyRequest(PolicyRequestClientDto policyRequest) {
		this.policyRequest = policyRequest;
	}
	public PolicyRequestClientDto getPolicyRequest() {
		return policyRequest;
	}

	public String toString() {
		StringBuffer buffer = toStringBaseRequest(this.getClass());
		// The policy request is left out of the text, so two requests that differ only in their
		// policy print the same after the base part.
		buffer.append("*** SpiritEhrAuthorizationRequest ***" );
		buffer.append("\nUser: " +getUser());
		buffer.append("\nApplication: " +getApplication());
		buffer.append("\nRole: " +getRole());
		return buffer.toString();
	}
}
