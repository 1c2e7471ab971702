/*
 * Wraps an array of SpiritUserClientDto as an EhrResponseBase result, stored and returned as the
 * same array reference.
 */
package com.lanbelor.user.plugin.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.tmed.cldtouser.SpiritUserClientDto;

public class SpiritUserMultiResponse extends EhrResponseBase {

	private static final long serialVersionUID = -6946602393730313369L;

	public SpiritUserMultiResponse() {
	}

	public SpiritUserMultiResponse(SpiritUserClientDto[] users) {
		this.users = users;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("*** SpiritUserMultiResponse ***\n");
		// Only the count is printed, and a null array leaves just the header and newline.
		if (users != null) {
			sb.append("Users: " + users.length);
		}
		sb.append("\n");

		return sb.toString();
	}

	public void setUsers(SpiritUserClientDto[] users) {
		this.users = users;
	}

	private SpiritUserClientDto[] users = null;

	public SpiritUserClientDto[] getUsers() {
		return users;
	}

}
