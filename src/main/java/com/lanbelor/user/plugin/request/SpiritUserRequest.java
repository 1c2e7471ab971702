/*
 * Carries one user, an optional modified copy of that user and optional query settings as a
 * serializable EhrRequestBase. Callers fill it through the constructors or setters and read it
 * back through the matching getters. Nothing is checked, so every value stays null, or false for
 * the flag, until it is set.
 */
package com.lanbelor.user.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.tmed.cldtouser.SpiritUserClientDto;

public class SpiritUserRequest extends EhrRequestBase {

	private static final long serialVersionUID = -7675566306485950398L;

	public SpiritUserRequest() {
	}

	public SpiritUserRequest(SpiritUserClientDto user) {
		// Delegates to the two-argument constructor, leaving the modification null.
		this(user, null);
	}

	public SpiritUserRequest(SpiritUserClientDto user, SpiritUserClientDto user_modification) {
		setUser(user);
		setUserModification(user_modification);
	}

	@Override
	public String toString() {

		// A missing user gives an empty string with no header, and the other fields are never
		// printed.
		if (user == null)
			return "";

		StringBuffer buffer = new StringBuffer();
		buffer.append("*** SpiritUserRequest ***\n");
		buffer.append(user.toString());
		buffer.append("\n");

		return buffer.toString();
	}

	public void setUser(SpiritUserClientDto user) {
		this.user = user;
	}

	private SpiritUserClientDto user = null;

	public SpiritUserClientDto getUser() {
		return user;
	}

	public void setUserModification(SpiritUserClientDto user_modification) {
		this.user_modification = user_modification;
	}

	private SpiritUserClientDto user_modification = null;

	public SpiritUserClientDto getUserModification() {
		return user_modification;
	}

	public void setIsIdentityProvider(boolean isIdentityProvider) {
		this.isIdentityProvider = isIdentityProvider;
	}

	private boolean isIdentityProvider = false;

	public boolean isIdentityProvider() {
		return isIdentityProvider;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	private String filter = null;

	public String getFilter() {
		return filter;
	}

	public void setReturnAttributes(String[] returnAttributes) {
		// Keeps the caller's array itself, so later changes to that array show through
		// getReturnAttributes.
		this.returnAttributes = returnAttributes;
	}

	private String[] returnAttributes = null;

	public String[] getReturnAttributes() {
		return returnAttributes;
	}
}
