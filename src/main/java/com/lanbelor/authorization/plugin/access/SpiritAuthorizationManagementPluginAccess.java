package com.lanbelor.authorization.plugin.access;

import com.lanbelor.authorization.plugin.request.SpiritAuthorizationManagementRequest;
import com.lanbelor.authorization.plugin.response.SpiritAuthorizationManagementResponse;
import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.shared.exception.EhrException;

public interface SpiritAuthorizationManagementPluginAccess extends EhrBasePluginAccess
{
  /**
   * Get all roles associated with a module name.
   * @param request - SpiritAuthorizationManagementRequest .
   * @return SpiritAuthorizationManagementResponse contain the roles of the module.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationManagementResponse getRoles(
      SpiritAuthorizationManagementRequest request) throws EhrException;

  /**
   * Get all roles and modules.
   * @param request - SpiritAuthorizationManagementRequest .
   * @return SpiritAuthorizationManagementResponse contain the roles of every module.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationManagementResponse getModuleRoles(
      SpiritAuthorizationManagementRequest request) throws EhrException;

}
