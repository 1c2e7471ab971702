/*
 * Response built on EhrResponseBase that adds no fields of its own; its toString returns an empty
 * string, so logging it prints nothing.
 */
package com.lanbelor.organisation.plugin.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * 
 * Basic response from Directory-Plugin-Calls
 * 
 * 
 */
public class SpiritDomainResponse extends EhrResponseBase {

	private static final long serialVersionUID = 1L;

	public SpiritDomainResponse() {
		super();
	}

	@Override
	public String toString() {
		return "";
	}

}
