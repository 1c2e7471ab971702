/*
 * Holds an assertion as raw bytes with one setter and one getter; the array is stored and returned
 * by reference, so the caller and this object share it.
 */
package com.lanbelor.authentication.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class NiAssertionRequest extends EhrRequestBase {

	private static final long serialVersionUID = -3165449068577603002L;
	private byte[] assertion = null;
	
	@Override
	public String toString() {
		return null;
	}

	public void setAssertion(byte[] assertion){
		this.assertion = assertion;
	}
	
	public byte[] getAssertion(){
		return assertion;
	}

}
