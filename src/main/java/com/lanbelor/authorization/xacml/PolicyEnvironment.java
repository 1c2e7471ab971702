package com.lanbelor.authorization.xacml;

/**
 * One attribute of the environment an access is asked in, e.g. uri "organisation" with an
 * organisation OID as value.
 */
public class PolicyEnvironment {

	private String uri = null;
	private String value = null;

	public PolicyEnvironment(String uri, String value) {
		this.uri = uri;
		this.value = value;
	}

	public String getUri() {
		return uri;
	}

	public String getValue() {
		return value;
	}
}
