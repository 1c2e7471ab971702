/*
 * Decides whether a user may perform actions on resources by evaluating policy requests through
 * one cached PolicyRequestContext. The public hasAccessTo and hasMultiAccessTo go through
 * SHandlerExecRspRq wrappers, which log the request and the response on the Transaction and call
 * synchronized private overloads. Those overloads obtain the context from getPolicyRequestContext.
 * It builds a new context on the first call or when the user's login organisation differs from the
 * cached connection's root, and otherwise switches the cached context to the requesting user,
 * application and role. Each resource and action pair is then checked with its environment
 * converted by fromDto.
 */
package com.lanbelor.authorization.plugin.handler;

import com.lanbelor.authorization.plugin.SpiritAuthorizationPluginConfiguration;
import com.lanbelor.authorization.plugin.request.SpiritAuthorizationMultiRequest;
import com.lanbelor.authorization.plugin.request.SpiritAuthorizationRequest;
import com.lanbelor.authorization.plugin.response.SpiritAuthorizationMultiResponse;
import com.lanbelor.authorization.plugin.response.SpiritAuthorizationResponse;
import com.lanbelor.authorization.xacml.PolicyEnvironment;
import com.lanbelor.authorization.xacml.PolicyRequestContext;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ldap.connection.LdapConnectionClient;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.user.dto.SpiritUserClientDtoMapper;
import com.tmed.archive.log.transaction.Transaction;
import com.tmed.cldtouser.PolicyEnvironmentClientDto;
import com.tmed.cldtouser.PolicyRequestClientDto;
import com.tmed.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.List;

public class SpiritAuthorizationPluginHandler extends
    EhrBasePluginHandler<SpiritAuthorizationPluginConfiguration>
{

  /**
   * This context is shared by all requests to this handler and is replaced or switched to another
   * user on each call; it is only read and changed from code reached through the two synchronized
   * overloads.
   */
  private PolicyRequestContext policy = null;
  /**
   * Converts the user DTO so its first uid can be read when a new context is created.
   */
  private SpiritUserClientDtoMapper mapper = new SpiritUserClientDtoMapper();

  public static final String HANDLER_NAME = "SpiritAuthorizationPluginHandler";

  @Override
  protected String getHandlerName()
  {
    return HANDLER_NAME;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lanbelor.authorization.plugin.access.SpiritAuthorizationPluginAccess#hasAccessTo(com.lanbelor.authorization.plugin.request.
   * SpiritAuthorizationRequest, com.tmed.archive.log.transaction.Transaction)
   */
  public SpiritAuthorizationResponse hasAccessTo(SpiritAuthorizationRequest request, Transaction t)
      throws EhrException
  {
	return hasAccessTo.execBase(request, t);
  }
  
  private SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritAuthorizationRequest> hasAccessTo = 
          new SHandlerExecRspRq<SpiritAuthorizationResponse, SpiritAuthorizationRequest>(this, "hasAccessTo") {
      @Override
      protected SpiritAuthorizationResponse exec(SpiritAuthorizationRequest request, Transaction t) throws EhrException
      {
          t.addFine("hasAccessTo request:\n" + request);
          // Calls the synchronized private overload; the logging around it stays outside the lock.
          SpiritAuthorizationResponse response = hasAccessTo(request);
          
          t.addFine("hasAccessTo response:\n" + response);
          return response;
      }
  };

  /*
   * (non-Javadoc)
   * 
   * @see com.lanbelor.authorization.plugin.access.SpiritAuthorizationPluginAccess#hasMultiAccessTo(com.lanbelor.authorization.plugin.request.
   * SpiritAuthorizationMultiRequest, com.tmed.archive.log.transaction.Transaction)
   */
  public SpiritAuthorizationMultiResponse hasMultiAccessTo(SpiritAuthorizationMultiRequest request,
      Transaction t) throws EhrException
  {
	return hasMultiAccessTo.execBase(request, t); 
  }

  private SHandlerExecRspRq<SpiritAuthorizationMultiResponse, SpiritAuthorizationMultiRequest> hasMultiAccessTo = 
          new SHandlerExecRspRq<SpiritAuthorizationMultiResponse, SpiritAuthorizationMultiRequest>(this, "hasMultiAccessTo") {
      @Override
      protected SpiritAuthorizationMultiResponse exec(SpiritAuthorizationMultiRequest request, Transaction t) throws EhrException
      {
          t.addFine("hasMultiAccessTo request:\n" + request);
          
          SpiritAuthorizationMultiResponse response = hasMultiAccessTo(request);
          
          t.addFine("hasMultiAccessTo response:\n" + response);
          return response;
      } 
  };

  /**
   * Synchronized on the handler so that switching the shared context to this user and running the
   * check happen as one step; without the lock, a concurrent call could change the user between
   * changeUser and hasAccessTo.
   */
  private synchronized SpiritAuthorizationResponse hasAccessTo(SpiritAuthorizationRequest request)
      throws EhrException
  {
    PolicyRequestContext requestContext = getPolicyRequest(request);
    PolicyRequestClientDto pr = request.getPolicyRequest();
    boolean access = requestContext.hasAccessTo(pr.getResource(), pr.getAction(),
        fromDto(pr.getEnvironment()));
    return new SpiritAuthorizationResponse(pr.getResource(), pr.getAction(), access);
  }

  private synchronized SpiritAuthorizationMultiResponse hasMultiAccessTo(SpiritAuthorizationMultiRequest request)
      throws EhrException
  {
    PolicyRequestContext requestContext = getPolicyRequest(request);
    List<PolicyRequestClientDto> prl = request.getPolicyRequest();
    SpiritAuthorizationMultiResponse response = new SpiritAuthorizationMultiResponse();
    // All pairs are evaluated against the same context, so they share one user, application and
    // role; each result is stored under its own resource and action.
    for (PolicyRequestClientDto pr : prl)
    {
      boolean access = requestContext.hasAccessTo(pr.getResource(), pr.getAction(),
          fromDto(pr.getEnvironment()));
      response.setAllowed(pr.getResource(), pr.getAction(), access);
    }
    return response;

  }

  private List<PolicyEnvironment> fromDto(List<PolicyEnvironmentClientDto> dtos)
  {
    List<PolicyEnvironment> environment = new ArrayList<PolicyEnvironment>();
    // A null environment list comes back as null rather than as an empty list, while an empty list
    // comes back empty; entries keep their order.
    if (dtos == null)
    {
      return null;
    }
    for (PolicyEnvironmentClientDto dto : dtos)
    {
      environment.add(new PolicyEnvironment(dto.getUri(), dto.getValue()));
    }
    return environment;
  }

  /**
   * Both request types carry the same user, application and role fields, so the two overloads
   * differ only in their parameter type.
   */
  private PolicyRequestContext getPolicyRequest(SpiritAuthorizationRequest request)
      throws EhrException
  {
    SpiritUserClientDto user = request.getUser();
    String application = request.getApplication();
    String role = request.getRole();
    return getPolicyRequestContext(user, application, role);
  }

  private PolicyRequestContext getPolicyRequest(SpiritAuthorizationMultiRequest request)
      throws EhrException
  {
    SpiritUserClientDto user = request.getUser();
    String application = request.getApplication();
    String role = request.getRole();
    return getPolicyRequestContext(user, application, role);
  }

  private PolicyRequestContext getPolicyRequestContext(SpiritUserClientDto user,
      String application, String role) throws EhrException
  {
    // This check runs before the cache is touched, so a null user never replaces or changes the
    // cached context.
    if (user == null)
    {
      throw new EhrException(new EhrExceptionCode(IllegalArgumentException.class.getName(),
          IllegalArgumentException.class.getSimpleName()), "User is null!");
    }
    if (policy == null)
    {
      // First call
      policy = createPolicyRequest(user, application, role);
      return policy;
    }
    else
    {
      // Same organisation: reuse the cached context for the requesting user, application and role
      if (user.getLoginOrganisation() != null
          && policy.getLdapConnection().getOrganizationRoot()
          .equals(user.getLoginOrganisation().getOrganisationDN()))
      {
        // A user without a login organisation never matches here, so that user always gets a fresh
        // context from the else branch.
        return changePolicyRequest(user, application, role);
      }
      else
      {
        // A different organisation needs a connection rooted at that organisation, so the cached
        // context is dropped and replaced.
        policy = createPolicyRequest(user, application, role);
        return policy;
      }
    }
  }

  private PolicyRequestContext changePolicyRequest(SpiritUserClientDto user, String application,
      String role) throws EhrException
  {
    try
    {
      // Only the DTO's first uid is used, read directly without the mapper; an empty uid array
      // throws here and is wrapped in the catch below.
      policy.changeUser(application, user.getUid()[0], null, role);
      return policy;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass()
          .getSimpleName()), e);
    }
  }

  private PolicyRequestContext createPolicyRequest(SpiritUserClientDto user, String application,
      String role) throws EhrException
  {
    try
    {
      LdapConnection connection = LdapConnectionClient.getInstance().getLdapConnection();
      // Without a login organisation, the new connection's organisation root is left unset, and
      // the next call from the same user creates a new context again.
      if (user.getLoginOrganisation() != null)
      {
        connection.setOrganizationRoot(user.getLoginOrganisation().getOrganisationDN());
      }
      // The context is built from the mapped user's first uid, with the same null fourth argument
      // that changeUser receives.
      return new PolicyRequestContext(connection, application, mapper.fromDto(user).getUid()[0],
          null, role);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass()
          .getSimpleName()), e);
    }
  }

}
