/*
 * Exposes the authentication operations of JalriRoPluginAccess for one EHR session by handing each
 * request straight to a handler that is looked up by name on every call, so no handler reference
 * is kept between calls. Most methods only forward their arguments and return the handler's
 * response. Two methods read EhrApplicationCfg flags first. createIdentityAssertion refuses to run
 * unless its service flag is true, and loginOrganisationRole passes the assertion-creation flag on
 * to the handler. If reading either flag throws, the stack trace is printed and the flag counts as
 * false.
 */
package com.lanbelor.authentication.plugin;

import com.lanbelor.authentication.plugin.access.JalriRoPluginAccess;
import com.lanbelor.authentication.plugin.handler.JalriRoPluginHandler;
import com.lanbelor.authentication.plugin.request.AuthenticationCreationRequest;
import com.lanbelor.authentication.plugin.request.AuthenticationRequest;
import com.lanbelor.authentication.plugin.request.IdentityAssertionAssignRequest;
import com.lanbelor.authentication.plugin.request.IdentityAssertionCreationRequest;
import com.lanbelor.authentication.plugin.request.IdentityAssertionLoginRequest;
import com.lanbelor.authentication.plugin.request.NiAssertionRequest;
import com.lanbelor.authentication.plugin.request.NiTreatmentAssertionCreationRequest;
import com.lanbelor.authentication.plugin.request.NiUserRequest;
import com.lanbelor.authentication.plugin.request.SpiritHCPLoginRequest;
import com.lanbelor.authentication.plugin.request.SpiritSimpleLoginRequest;
import com.lanbelor.authentication.plugin.request.TreatmentAssertionAssignRequest;
import com.lanbelor.authentication.plugin.request.TreatmentAssertionCreationRequest;
import com.lanbelor.authentication.plugin.response.AuthenticationResponse;
import com.lanbelor.authentication.plugin.response.IdentityAssertionCreationResponse;
import com.lanbelor.authentication.plugin.response.NiTreatmentAssertionCreationResponse;
import com.lanbelor.authentication.plugin.response.TreatmentAssertionCreationResponse;
import com.lanbelor.ehr.base.config.EhrApplicationCfg;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.user.plugin.request.SpiritUserRequest;
import com.lanbelor.user.plugin.response.SpiritUserResponse;
import com.tmed.archive.log.transaction.Transaction;

/**
 * Session-bound plugin. Every call is delegated to the handler registered as
 * "JalriRoPluginHandler". Only createIdentityAssertion and loginOrganisationRole read
 * the application configuration first.
 */
final class JalriRoPlugin extends EhrBasePlugin<JalriRoPluginConfiguration> implements JalriRoPluginAccess
{
	/**
	 * Called by JalriRoPluginCreator.createPlugin once for each session; the session goes to the
	 * base class and the first base-constructor argument is passed as null.
	 */
	JalriRoPlugin(EhrSessionBase session) throws Exception
	{
		super(null, session);
	}

	/**
	 * Must stay equal to JalriRoPluginCreator.PLUGIN_NAME and to the name given in
	 * JalriRoPluginConfiguration.
	 */
	public String getPluginName()
	{
		return "JalriRoPlugin";
	}

	public String getPluginVendor()
	{
		return "Acme-Health";
	}

	public String getPluginVersion()
	{
		return "1.0";
	}

	@Override
	public SpiritUserResponse waitForLoggedInUser(AuthenticationRequest request) throws EhrException
	{
		return getPluginHandler().waitForLoggedInUser(request);
	}

	@Override
	public SpiritUserResponse autoLogin() throws EhrException
	{
		return getPluginHandler().autoLogin();
	}

	@Override
	public SpiritUserResponse getLoggedInUser() throws EhrException
	{
		return getPluginHandler().getLoggedInUser();
	}

	@Override
	public AuthenticationResponse createAuthenticationRequest(AuthenticationCreationRequest request) throws EhrException
	{
		return getPluginHandler().createAuthenticationRequest(request);
	}

	@Override
	public IdentityAssertionCreationResponse createIdentityAssertion(IdentityAssertionCreationRequest request) throws EhrException
	{
	  
	  // Starts false, so if reading the flag throws, the exception is only printed and the call
	  // ends in the ServiceUnavailableException below instead of reaching the handler.
	  boolean allow_service = false;
	  try
    {
      allow_service = EhrApplication.getInstance().getEhrApplicationCfg().getBooleanValueFor(EhrApplicationCfg.BOOL_serviceIdentityAssertion);
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
    
	  if (allow_service)
	    return getPluginHandler().createIdentityAssertion(request);
		
    // Reached when the flag is false or could not be read; the exception code uses the class name
    // of javax.naming.ServiceUnavailableException as its identifier.
    throw new EhrException(new EhrExceptionCode(javax.naming.ServiceUnavailableException.class.getName(), "ServiceUnavailableException"), "Service createIdentityAssertion is not available");
	}

	@Override
	public SpiritUserResponse loginIdentityAssertion(IdentityAssertionLoginRequest request) throws EhrException
	{
		return getPluginHandler().loginIdentityAssertion(request);
	}

  /**
   * Behaves like the one-argument overload but also hands the caller's Transaction to the handler.
   */
  @Override
  public SpiritUserResponse loginIdentityAssertion(IdentityAssertionLoginRequest request, Transaction t) throws EhrException
  {
    return getPluginHandler().loginIdentityAssertion(request, t);
  }

	@Override
	public SpiritUserResponse assignIdentityAssertionToLoggedInUser(IdentityAssertionAssignRequest request) throws EhrException
	{
		return getPluginHandler().assignIdentityAssertionToLoggedInUser(request);
	}

	@Override
	public TreatmentAssertionCreationResponse createTreatmentAssertion(TreatmentAssertionCreationRequest request) throws EhrException
	{
		return getPluginHandler().createTreatmentAssertion(request);
	}

	@Override
	public SpiritUserResponse assignTreatmentAssertionToLoggedInUser(TreatmentAssertionAssignRequest request) throws EhrException
	{
		return getPluginHandler().assignTreatmentAssertionToLoggedInUser(request);
	}

	@Override
	public SpiritUserResponse login(SpiritUserRequest request) throws EhrException
	{
		return getPluginHandler().login(request);
	}
	
	@Override
	public SpiritUserResponse loginOrganisationRole(SpiritUserRequest request) throws EhrException
	{
	  // If the configuration read throws, the trace is printed and login still proceeds with
	  // false, so a configuration failure never blocks the login itself; the handler is then told
	  // not to create an identity assertion.
	  boolean createAssertion = false;
    try
    {
      createAssertion = EhrApplication.getInstance().getEhrApplicationCfg().getBooleanValueFor(EhrApplicationCfg.BOOL_createIdentityAssertion);
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
		return getPluginHandler().loginOrganisationRole(request, createAssertion);
	}

	@Override
	public SpiritUserResponse logout() throws EhrException
	{
		return getPluginHandler().logout();
	}

	/**
	 * @return JalriRoPluginHandler
	 */
	private JalriRoPluginHandler getPluginHandler() throws EhrException
	{
		// Resolved by name on each call; the cast throws ClassCastException if whatever is
		// registered under this name is not a JalriRoPluginHandler.
		return (JalriRoPluginHandler) getHandler("JalriRoPluginHandler");
	}

	/**
	 * This method and those after it forward in the same way; how XUA assertions,
	 * name/role/organisation users and TRC assertions are processed is decided entirely by the
	 * handler.
	 */
	@Override
	public SpiritUserResponse initUserWithXUAAssertion(NiAssertionRequest rq) throws EhrException
	{
		return this.getPluginHandler().initUserWithXUAAssertion(rq);
	}

	@Override
	public SpiritUserResponse initUserWithNameRoleOrg(NiUserRequest rq) throws EhrException
	{
		return this.getPluginHandler().initUserWithNameRoleOrg(rq);
	}

	@Override
	public NiTreatmentAssertionCreationResponse createTRCAssertion(NiTreatmentAssertionCreationRequest rq) throws EhrException
	{
		return this.getPluginHandler().createTRCAssertion(rq);
	}

	@Override
	public SpiritUserResponse setTRCAssertion(NiAssertionRequest rq) throws EhrException
	{
		return this.getPluginHandler().setTRCAssertion(rq);
	}

	@Override
	public SpiritUserResponse loginUserOrgRole(SpiritSimpleLoginRequest request) throws EhrException
	{
		return this.getPluginHandler().loginUserOrgRole(request);
	}

	@Override
	public SpiritUserResponse loginHCP(SpiritHCPLoginRequest request) throws EhrException
	{
		return this.getPluginHandler().loginHCP(request);
	}
}
