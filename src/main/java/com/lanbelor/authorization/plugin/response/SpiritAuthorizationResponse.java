/*
 * Reports one access decision, optionally tagged with the resource and action it concerns, on top
 * of EhrResponseBase. Construction goes through the setters. The boolean-only constructor passes
 * null for both tags, and the default constructor leaves allowed false.
 */
package com.lanbelor.authorization.plugin.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class SpiritAuthorizationResponse extends EhrResponseBase {

	private static final long serialVersionUID = 9159386955380961015L;
	private String resource = null;
	private String action = null;
	private boolean allowed = false;
	
	
	public SpiritAuthorizationResponse() {
	}
	
	public SpiritAuthorizationResponse(boolean isAllowed) {
		this(null, null, isAllowed);
	}
	
	public SpiritAuthorizationResponse(String resource, String action, boolean allowed) {
		setResource(resource);
		setAction(action);
		setAllowed(allowed);
	}
	
	public void setResource(String resource) {
		this.resource = resource;
	}

	public String getResource() {
		return resource;
	}
	
	public void setAction(String action) {
		this.action = action;
	}

	public String getAction() {
		return action;
	}
	
	public void setAllowed(boolean allowed) {
		this.allowed = allowed;
	}
	
	public boolean isAllowed() {
		return allowed;
	}
	
	public String toString() {
		StringBuffer buffer = toStringBaseResponse(this.getClass());
		buffer.append("*** SpiritAuthorizationResponse ***\n");
		// A null resource or action is skipped and no separators are added, so doc, read and true
		// print as "Resource: docAction: readAllowed: true" after the header.
		if(getResource() != null) {
			buffer.append("Resource: " +getResource());
		}
		if(getAction() != null) {
			buffer.append("Action: " +getAction());
		}
		buffer.append("Allowed: " +allowed);
		return buffer.toString();
	}
}
