/*
 * Carries a login request that adds an assertion user name and a nested WS-Trust request to the
 * inherited user, password, organization and role fields. Values arrive through constructors or
 * setters, and toString renders them as text for logging.
 */
package com.lanbelor.authentication.plugin.request;

public class SpiritWSTrustLoginRequest extends SpiritSimpleLoginRequest {

	private static final long serialVersionUID = -8852020149288858770L;
	
	private String assertionUsername = null;
	private WSTrustRequest wsTrustRequest = null;
	
	public SpiritWSTrustLoginRequest() {
	}

	public SpiritWSTrustLoginRequest(WSTrustRequest wsTrustRequest) {
		this.setWSTrustRequest(wsTrustRequest);
	}

	/**
	 * Fills the inherited credential fields through their setters first, then the two fields
	 * declared here; any argument may be null and is stored exactly as given.
	 */
	public SpiritWSTrustLoginRequest(String uidInput, String pwdInput, String orgInput, String roleInput, String assertionUserNameInput, WSTrustRequest wsTrustRequestInput) {
		this.setUser(uidInput);
		this.setPwd(pwdInput);
		this.setOrg(orgInput);
		this.setRole(roleInput);
		this.setAssertionUserName(assertionUserNameInput);
		this.setWSTrustRequest(wsTrustRequestInput);
	}
	
	/**
	 * Prints the nested request through its own toString and leaves out the password.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("*** SpiritHCPLoginRequest ***\n");
		sb.append("uid: " + this.getUser() + "\n");
		sb.append("username: " + this.getAssertionUserName() + "\n");
		sb.append("organization: " + this.getOrg() + "\n");
		sb.append("role: " + this.getRole() + "\n");
		sb.append("wsTrustRequest: " + this.getWSTrustRequest() + "\n");
		return sb.toString();
	}
	
	public String getAssertionUserName() {
		return assertionUsername;
	}
	
	public void setAssertionUserName(String assertionUsername) {
		this.assertionUsername = assertionUsername;
	}
	
	public WSTrustRequest getWSTrustRequest() {
		return wsTrustRequest;
	}

	public void setWSTrustRequest(WSTrustRequest wsTrustRequest) {
		this.wsTrustRequest = wsTrustRequest;
	}
}
