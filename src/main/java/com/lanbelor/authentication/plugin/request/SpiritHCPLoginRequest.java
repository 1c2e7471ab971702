/*
 * Adds a username field to the inherited login request fields. The five-argument constructor
 * passes uid, password, organization and role to the inherited setters and the username to this
 * class's own setter. toString prints uid, username, organization and role but not the password.
 */
package com.lanbelor.authentication.plugin.request;

public class SpiritHCPLoginRequest extends SpiritSimpleLoginRequest {

	/************************************************************************************
	 * 
	 * class variables - properties
	 * 
	 ***********************************************************************************/
	private static final long serialVersionUID = -8852020149288858770L;
	
	/**
	 * Distinct from the inherited user value: the constructor puts uid into setUser and username
	 * here.
	 */
	private String username = null;

	/************************************************************************************
	 * 
	 * class constructor
	 * 
	 ***********************************************************************************/
	public SpiritHCPLoginRequest() {
	}

	/**
	 * The fourth argument is organization and the fifth is role; both are Strings, so swapping
	 * them still compiles.
	 */
	public SpiritHCPLoginRequest(String uid, String password, String username, String organization, String role) {
		setUser(uid);
		setPwd(password);
		setUserName(username);
		setOrg(organization);
		setRole(role);
	}
	
	/************************************************************************************
	 * 
	 * class methods
	 * 
	 ***********************************************************************************/
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("*** SpiritHCPLoginRequest ***\n");
		sb.append("uid: " + getUser() + "\n");
		sb.append("username: " + getUserName() + "\n");
		sb.append("organization: " + getOrg() + "\n");
		sb.append("role: " + getRole() + "\n");
		
		return sb.toString();
	}

	public String getUserName() {
		return username;
	}
	
	public void setUserName(String username) {
		 this.username = username; 
	}
	
}
