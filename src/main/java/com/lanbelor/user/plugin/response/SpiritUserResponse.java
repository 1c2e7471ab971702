/*
 * Wraps a single SpiritUserClientDto as an EhrResponseBase result, set by the constructor or
 * setter and read back through getUser.
 */
package com.lanbelor.user.plugin.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.tmed.cldtouser.SpiritUserClientDto;

public class SpiritUserResponse extends EhrResponseBase {

	private static final long serialVersionUID = -6946602393730313369L;
	
	public SpiritUserResponse() {
	}

	public SpiritUserResponse(SpiritUserClientDto user) {
		setUser(user);
	}
	
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("*** SpiritUserResponse ***\n");
		// With no user, the output is just the header followed by an empty line.
		if (user != null)
			sb.append(user.toString());
		sb.append("\n");
		
		return sb.toString();
	}
	
	public void setUser (SpiritUserClientDto user){
		this.user = user;
	}

	private SpiritUserClientDto user = null;
	public SpiritUserClientDto getUser (){
		return user;
	}
	
	
}
