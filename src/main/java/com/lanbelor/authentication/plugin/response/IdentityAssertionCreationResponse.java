/*
 * Holds a Base64 identity assertion string on top of EhrResponseBase, set through the constructor
 * or the setter and read back unchanged by the getter.
 */
package com.lanbelor.authentication.plugin.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class IdentityAssertionCreationResponse extends EhrResponseBase {

	private static final long	serialVersionUID	= -1846266739491472146L;

	private String				base64_assertion	= null;

	public IdentityAssertionCreationResponse() {
		super();
	}

	public IdentityAssertionCreationResponse(String base64_assertion) {

		super();

		setBase64Assertion(base64_assertion);
	}

	public void setBase64Assertion(String base64_assertion) {

		this.base64_assertion = base64_assertion;
	}

	public String getBase64Assertion() {

		return base64_assertion;
	}

	/**
	 * Nothing is appended to the buffer, so the result is always an empty string and never shows
	 * the assertion.
	 */
	@Override
	public String toString() {

		StringBuffer buffer = new StringBuffer();

		return buffer.toString();
	}
}
