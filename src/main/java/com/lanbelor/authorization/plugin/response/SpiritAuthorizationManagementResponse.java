/*
 * Returns modules with their roles as an array of PolicyModuleRolesClientDto, on top of
 * EhrResponseBase. The array is set through the constructor or the setter and kept as given.
 */
package com.lanbelor.authorization.plugin.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.tmed.cldtouser.PolicyModuleRolesClientDto;

public class SpiritAuthorizationManagementResponse extends EhrResponseBase {

	private static final long serialVersionUID = -2843130892287661244L;
	private PolicyModuleRolesClientDto module_roles[] = null;
	
	public SpiritAuthorizationManagementResponse() {
	}

	public SpiritAuthorizationManagementResponse(PolicyModuleRolesClientDto[] module_roles) {
		setPolicyModuleRoles(module_roles);
	}
	
	public void setPolicyModuleRoles(PolicyModuleRolesClientDto[] module_roles) {
		this.module_roles = module_roles;
	}

	public PolicyModuleRolesClientDto[] getPolicyModuleRoles() {
		return module_roles;
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("*** SpiritAuthorizationManagementResponse ***\n");
		// A null array prints only the header. Otherwise each element and its getRoles() must be
		// non-null. Module M with roles A and B adds "Module M", a newline and a space, then one
		// tab-indented line per role.
		for (int i=0; module_roles != null && i<module_roles.length; i++) {
			buffer.append("Module ");
			buffer.append(module_roles[i].getModule());
			buffer.append("\n ");
			for (int x = 0; x<module_roles[i].getRoles().length; x++) {
				buffer.append("\t");
				buffer.append(module_roles[i].getRoles()[x]);
				buffer.append("\n");
			}
		}
		return buffer.toString();
	}
}
