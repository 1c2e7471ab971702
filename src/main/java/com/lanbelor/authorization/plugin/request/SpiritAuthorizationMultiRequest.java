/*
 * Bundles a user DTO, an application name, a role and a list of policy requests into one request
 * object built on EhrRequestBase. The four-argument constructor fills each field through its
 * setter, and the no-argument one leaves every field null. toString extends the buffer from
 * toStringBaseRequest with the user, application and role.
 */
package com.lanbelor.authorization.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.tmed.cldtouser.PolicyRequestClientDto;
import com.tmed.cldtouser.SpiritUserClientDto;

import java.util.List;

public class SpiritAuthorizationMultiRequest extends EhrRequestBase {
	private static final long serialVersionUID = 7758469558470540319L;
	private SpiritUserClientDto user = null;
	private String application = null;
	private String role = null;
	private List<PolicyRequestClientDto> policyRequests = null;
	public SpiritAuthorizationMultiRequest(SpiritUserClientDto user, String application, String role, List<PolicyRequestClientDto> policyRequests) {
		setUser(user);
		setApplication(application);
		setRole(role);
		setPolicyRequest(policyRequests);
	}
	
	public SpiritAuthorizationMultiRequest() {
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

	/**
	 * Stores the caller's list reference as is, so later changes to that list show through
	 * getPolicyRequest; null is accepted.
	 */
	public void setPolicyRequest(List<PolicyRequestClientDto> policyRequests) {
		this.policyRequests = policyRequests;
	}
	public List<PolicyRequestClientDto> getPolicyRequest() {
		return policyRequests;
	}

	public String toString() {
		StringBuffer buffer = toStringBaseRequest(this.getClass());
		// The policy request list is not printed, and the header reads
		// SpiritEhrAuthorizationRequest, the same text the single-policy request uses.
		buffer.append("*** SpiritEhrAuthorizationRequest ***" );
		buffer.append("\nUser: " +getUser());
		buffer.append("\nApplication: " +getApplication());
		buffer.append("\nRole: " +getRole()); 
		return buffer.toString();
	}
}
