/*
 * Lists the roles defined for policy modules, read from LDAP through PolicyManager. Each public
 * method hands its request to an SHandlerExecRspRq field, whose exec override calls a private
 * overload of the same name with the Transaction that execBase supplies. That overload logs the
 * request and takes an LDAP connection from the LdapConnectionClient singleton. It points the
 * connection's base DN at the requested organisation when one is given and packs module and role
 * names into PolicyModuleRolesClientDto entries. Any failure during the LDAP work is printed and
 * rethrown as an EhrException keyed by the failing exception's class names.
 */
package com.lanbelor.authorization.plugin.handler;

import com.lanbelor.authorization.manager.PolicyManager;
import com.lanbelor.authorization.plugin.SpiritAuthorizationPluginConfiguration;
import com.lanbelor.authorization.plugin.request.SpiritAuthorizationManagementRequest;
import com.lanbelor.authorization.plugin.response.SpiritAuthorizationManagementResponse;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ldap.connection.LdapConnectionClient;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.tmed.archive.log.transaction.Transaction;
import com.tmed.cldtouser.PolicyModuleRolesClientDto;

public class SpiritAuthorizationManagementPluginHandler extends
    EhrBasePluginHandler<SpiritAuthorizationPluginConfiguration>
{

  /**
   * Returned by getHandlerName and prefixed to the info messages logged by both private overloads.
   */
  public static final String HANDLER_NAME = "SpiritAuthorizationManagementPluginHandler";

  @Override
  protected String getHandlerName()
  {
    return HANDLER_NAME;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lanbelor.authorization.plugin.access.SpiritAuthorizationManagementPluginAccess#getModuleRoles(com.lanbelor.authorization.plugin.request.
   * SpiritAuthorizationManagementRequest)
   */
  public SpiritAuthorizationManagementResponse getModuleRoles(
      SpiritAuthorizationManagementRequest request) throws EhrException
  {
	// The public method passes null as the transaction, but the private overload calls t.addInfo
	// right away, so it depends on execBase handing a non-null Transaction to exec.
	return getModuleRoles.execBase(request, null);
  }
  
  /**
   * Because this is an instance field, the wrapper exists as soon as the handler is constructed;
   * exec resolves to the private two-argument overload, not back to the public method.
   */
  private SHandlerExecRspRq<SpiritAuthorizationManagementResponse, SpiritAuthorizationManagementRequest> getModuleRoles = 
          new SHandlerExecRspRq<SpiritAuthorizationManagementResponse, SpiritAuthorizationManagementRequest>(this, "getModuleRoles") {
      @Override
      protected SpiritAuthorizationManagementResponse exec(SpiritAuthorizationManagementRequest request, Transaction t) throws EhrException
      {
          return getModuleRoles(request, t);
      }
  };
  
  private SpiritAuthorizationManagementResponse getModuleRoles(
          SpiritAuthorizationManagementRequest request, Transaction t) throws EhrException
  {
    t.addInfo(HANDLER_NAME + ":getModuleRoles");
    t.addFine("request:\n" + request);
    try
    {
      LdapConnection lc = LdapConnectionClient.getInstance().getLdapConnection();
      // The base DN is changed only for a non-null, non-empty organisation DN; otherwise the
      // connection keeps whatever base DN it already had.
      if (request.getOrganisation() != null
          && request.getOrganisation().getOrganisationDN() != null
          && request.getOrganisation().getOrganisationDN().length() != 0)
      {
        lc.setActualBaseDN(request.getOrganisation().getOrganisationDN());
      }
      PolicyManager pm = new PolicyManager(lc);
      String[] modules = pm.getPolicyModuleList();
      // The array has one slot per module name, filled in the same order, so modules "A" and "B"
      // yield two entries with "A" at index 0; an empty module list yields an empty response.
      PolicyModuleRolesClientDto[] pmrcd = new PolicyModuleRolesClientDto[modules.length];
      for (int i = 0; i < modules.length; i++)
      {
        String[] roles = pm.getModuleRoleList(modules[i]);
        PolicyModuleRolesClientDto module_roles = new PolicyModuleRolesClientDto();
        module_roles.setModule(modules[i]);
        module_roles.setRoles(roles);
        pmrcd[i] = module_roles;
      }
      return new SpiritAuthorizationManagementResponse(pmrcd);
    }
    catch (Exception e)
    {
      // Any exception from the LDAP work lands here; the EhrException code pairs the exception's
      // fully qualified and simple class names, and the original exception is kept as the cause.
      e.printStackTrace();
      throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass()
          .getSimpleName()), e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lanbelor.authorization.plugin.access.SpiritAuthorizationManagementPluginAccess#getRoles(com.lanbelor.authorization.plugin.request.SpiritAuthorizationManagementRequest)
   */
  public SpiritAuthorizationManagementResponse getRoles(
          SpiritAuthorizationManagementRequest request) throws EhrException
  {
	return getRoles.execBase(request, null);
  }
  
  private SHandlerExecRspRq<SpiritAuthorizationManagementResponse, SpiritAuthorizationManagementRequest> getRoles = 
          new SHandlerExecRspRq<SpiritAuthorizationManagementResponse, SpiritAuthorizationManagementRequest>(this, "getRoles") {
      @Override
      protected SpiritAuthorizationManagementResponse exec(SpiritAuthorizationManagementRequest request, Transaction t) throws EhrException
      {
          return getRoles(request, t);
      }
  };

  private SpiritAuthorizationManagementResponse getRoles(
      SpiritAuthorizationManagementRequest request, Transaction t) throws EhrException
  {
    t.addInfo(HANDLER_NAME + ":getRoles");
    t.addFine("request:\n" + request);
    // The module name is checked before any LDAP connection is opened, so a null or empty name
    // fails fast with an IllegalArgumentException-style code and never reaches PolicyManager.
    if (request.getModuleName() == null)
    {
      throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(),
          IllegalArgumentException.class.getSimpleName()), "Module name is null!");
    }
    else if (request.getModuleName().length() == 0)
    {
      throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(),
          IllegalArgumentException.class.getSimpleName()), "Module name is empty!");
    }
    try
    {
      LdapConnection lc = LdapConnectionClient.getInstance().getLdapConnection();
      if (request.getOrganisation() != null
          && request.getOrganisation().getOrganisationDN() != null
          && request.getOrganisation().getOrganisationDN().length() != 0)
      {
        lc.setActualBaseDN(request.getOrganisation().getOrganisationDN());
      }
      PolicyManager pm = new PolicyManager(lc);
      // The response always holds exactly one entry, named after the requested module, whatever
      // role list the lookup returns.
      PolicyModuleRolesClientDto[] pmrcd = new PolicyModuleRolesClientDto[1];
      String[] roles = pm.getModuleRoleList(request.getModuleName());
      PolicyModuleRolesClientDto module_roles = new PolicyModuleRolesClientDto();
      module_roles.setModule(request.getModuleName());
      module_roles.setRoles(roles);
      pmrcd[0] = module_roles;
      return new SpiritAuthorizationManagementResponse(pmrcd);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass()
          .getSimpleName()), e);
    }
  }

}
