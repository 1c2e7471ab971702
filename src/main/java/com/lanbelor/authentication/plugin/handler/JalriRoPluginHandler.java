/*
 * Serves an EHR session's authentication requests: password logins with organisation and role
 * selection, SAML identity-assertion logins that can wake a request waiting in another call,
 * treatment assertion creation and assignment, and an HCP assertion exchange over SOAP. Each
 * public operation calls execBase on an SHandlerExec* field, whose anonymous exec forwards to a
 * private overload that receives the Transaction. The shared state is the session user from
 * getSession(), an EhrBaseUserImpl wrapping a SpiritUser, together with the organisation root of
 * the LDAP connection. Most flows set that user, call loginFinished and broadcast the session to
 * the group member's handler. Password login is two steps: login records the application under a
 * "login_application" module entry, and loginOrganisationRole later turns it into a real module
 * role for the chosen organisation.
 */
package com.lanbelor.authentication.plugin.handler;

import com.lanbelor.authentication.SpiritLoginClient;
import com.lanbelor.authentication.plugin.JalriRoPluginConfiguration;
import com.lanbelor.authentication.plugin.access.JalriRoPluginAccess;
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
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.configuration.jboss.JBossConfigDir;
import com.lanbelor.ehr.base.config.EhrApplicationCfg;
import com.lanbelor.ehr.base.groups.session.EhrBaseGroupHandler_Session;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanBase;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRsp;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRqUsrObj;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.IdentityAssertionWait;
import com.lanbelor.ehr.base.session.IdentityAssertionWaitQueue;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ldap.connection.LdapConnectionClient;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.organisation.dataobject.ExtendedOrganisation;
import com.lanbelor.organisation.dto.SpiritOrganisationClientDtoMapper;
import com.lanbelor.organisation.manager.OrganisationManager;
import com.lanbelor.soap.SoapClient;
import com.lanbelor.soap.SoapMessageCreator;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.susi.soap.connection.URLConnectionSetup;
import com.lanbelor.translog.log.msg.STLSysOut;
import com.lanbelor.translog.soap.STLSoapSysOut;
import com.lanbelor.user.dataobject.OrganisationalRoles;
import com.lanbelor.user.dataobject.PolicyModuleRoles;
import com.lanbelor.user.dataobject.SpiritUser;
import com.lanbelor.user.dto.SpiritUserClientDtoMapper;
import com.lanbelor.user.exception.WrongUserException;
import com.lanbelor.user.listener.EhrBaseUserImpl;
import com.lanbelor.user.manager.UserManager;
import com.lanbelor.user.plugin.access.SelneRioAccess;
import com.lanbelor.user.plugin.request.SpiritUserRequest;
import com.lanbelor.user.plugin.response.SpiritUserResponse;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.lanbelor.xua.configuration.client.ClientXUAConfiguration;
import com.lanbelor.xua.configuration.client.WSTrustConfigurationContainer;
import com.lanbelor.xua.configuration.server.ServerXUAConfiguration;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;
import com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.archive.log.transaction.Transaction;
import com.tmed.cldtouser.OrganisationalRolesClientDto;
import com.tmed.cldtouser.PolicyModuleRolesClientDto;
import com.tmed.cldtouser.SpiritOrganisationClientDto;
import com.tmed.cldtouser.SpiritUserClientDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.security.auth.login.LoginException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class JalriRoPluginHandler extends
		EhrBasePluginHandler<JalriRoPluginConfiguration> {

	/**
	 * Returned by getHandlerName; the Transaction info entries written below use the same text as
	 * their prefix.
	 */
	public static final String HANDLER_NAME = "JalriRoPluginHandler";

	/**
	 * Shared converter from SpiritUser to the client DTO used when building responses;
	 * addIdentityAssertionUser and broadcastSession create their own mapper instead.
	 */
	private SpiritUserClientDtoMapper userMapper = new SpiritUserClientDtoMapper();
	/**
	 * Converts Organization objects to client DTOs; only addIdentityAssertionUser uses this field,
	 * while loginOrganisationRole creates its own mapper.
	 */
	private SpiritOrganisationClientDtoMapper organisationMapper = new SpiritOrganisationClientDtoMapper();

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	/**
	 * Blocks the calling request until another request completes an identity-assertion login for
	 * this session, a failure is delivered, or the wait ends without a user.
	 */
	public SpiritUserResponse waitForLoggedInUser(AuthenticationRequest request)
			throws EhrException {
		return waitForLoggedInUser.execBase(request, null);
	}

	/**
	 * Same pattern as every operation here: the field pairs an execution plan named after the
	 * operation with an anonymous exec that forwards to the private overload of the same name.
	 */
	private SHandlerExecRspRq<SpiritUserResponse, AuthenticationRequest> waitForLoggedInUser = new SHandlerExecRspRq<SpiritUserResponse, AuthenticationRequest>(
			new SExecPlanSessionNoRqValidation(this, "waitForLoggedInUser")) {
		protected SpiritUserResponse exec(AuthenticationRequest request,
				Transaction t) throws EhrException {
			return waitForLoggedInUser(request, t);
		}
	};

	/**
	 * Builds an IdentityAssertionWait for this session, parks it in the shared queue and, once it
	 * returns, either rethrows the delivered failure, reports a timeout, or installs the delivered
	 * listener as the session user.
	 */
	private SpiritUserResponse waitForLoggedInUser(
			AuthenticationRequest request, Transaction t) throws EhrException {
		IdentityAssertionWait wait = null;
		try {
			// The wait is keyed by the session id and carries the base64 authentication request;
			// the limit is 3 * 60 * 1000 = 180000, which the timeout message below calls three
			// minutes.
			wait = new IdentityAssertionWait(getSession().getSessionId(),
					request.getBase64EncodedAuthenticationRequest(), 3 * 60
							* 1000);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(),
					e.getClass().getSimpleName()), e);
		}
		// The wait goes into the singleton queue before waitForLogin, the same queue that
		// identityAssertionLoginDone unlocks and that _loginIdentityAssertion reports failures to.
		IdentityAssertionWaitQueue.getInstance().add(wait);
		wait.waitForLogin();
		// A delivered throwable is checked before the listener, so a failed remote login is
		// reported with that exception's class names rather than as a missing user.
		if (wait.getThrowable() != null) {
			throw new EhrException(new EhrExceptionCode(wait.getThrowable()
					.getClass().getName(), wait.getThrowable().getClass()
					.getSimpleName()), wait.getThrowable());
		}
		// No listener and no throwable means nobody completed the login while this request waited.
		if (wait.getSpiritUserListener() == null) {
			throw new EhrException(
					new EhrExceptionCode(
							"javax.security.auth.login.LoginException",
							"LoginException"),
					"No User is logged on after 3 minutes! Please try to login again.");
		}

		// The listener becomes the session user before loginFinished; the SpiritUser for the
		// response is then read back through the session, which requires the session user to be an
		// EhrBaseUserImpl.
		getSession().setUsr(wait.getSpiritUserListener());
		getSession().loginFinished();
		SpiritUser user = ((EhrBaseUserImpl) getSession().getUsr())
				.getSpiritUser();
		return new SpiritUserResponse(userMapper.toDto(user));
	}

	public SpiritUserResponse autoLogin() throws EhrException {
		return autoLogin.execBase(null);
	}

	private SHandlerExecRsp<SpiritUserResponse> autoLogin = new SHandlerExecRsp<SpiritUserResponse>(
			new SExecPlanSessionNoRqValidation(this, "autoLogin")) {
		protected SpiritUserResponse exec(Transaction t) throws EhrException {
			return autoLogin(t);
		}
	};

	/**
	 * Non-throwing variant of getLoggedInUser: with no session user it returns an empty
	 * SpiritUserResponse instead of an error.
	 */
	private SpiritUserResponse autoLogin(Transaction t) throws EhrException {
		if (getSession().getUsr() == null) {
			return new SpiritUserResponse();
		}
		SpiritUser user = ((EhrBaseUserImpl) getSession().getUsr())
				.getSpiritUser();
		return new SpiritUserResponse(userMapper.toDto(user));
	}

	public SpiritUserResponse getLoggedInUser() throws EhrException {
		return getLoggedInUser.execBase(null);
	}

	private SHandlerExecRsp<SpiritUserResponse> getLoggedInUser = new SHandlerExecRsp<SpiritUserResponse>(
			new SExecPlanSessionNoRqValidation(this, "getLoggedInUser")) {
		protected SpiritUserResponse exec(Transaction t) throws EhrException {
			return getLoggedInUser(t);
		}
	};

	/**
	 * Throws an error coded as LoginException, naming the session id, when the session has no
	 * user; otherwise returns the session user's DTO.
	 */
	private SpiritUserResponse getLoggedInUser(Transaction t)
			throws EhrException {
		if (getSession().getUsr() == null) {
			throw new EhrException(
					new EhrExceptionCode(
							"javax.security.auth.login.LoginException",
							"LoginException"),
					"No User is logged in " + getSession().getSessionId());
		}
		SpiritUser user = ((EhrBaseUserImpl) getSession().getUsr())
				.getSpiritUser();
		return new SpiritUserResponse(userMapper.toDto(user));
	}

	public AuthenticationResponse createAuthenticationRequest(
			AuthenticationCreationRequest request) throws EhrException {
		return createAuthenticationRequest.execBase(request, null);
	}

	private SHandlerExecRspRq<AuthenticationResponse, AuthenticationCreationRequest> createAuthenticationRequest = new SHandlerExecRspRq<AuthenticationResponse, AuthenticationCreationRequest>(
			new SExecPlanSessionNoRqValidation(this,
					"createAuthenticationRequest")) {
		protected AuthenticationResponse exec(
				AuthenticationCreationRequest request, Transaction t)
				throws EhrException {
			return createAuthenticationRequest(request, t);
		}
	};

	/**
	 * Delegates to AuthenticationRequestCreation with eight request values in this fixed order:
	 * provider name, consumer service URL, issuer, audience restrictions, IdP URL, purpose of use,
	 * X509 user and session id, and returns the base64 request it produces.
	 */
	private AuthenticationResponse createAuthenticationRequest(
			AuthenticationCreationRequest request, Transaction t)
			throws EhrException {
		t
				.addInfo("JalriRoPluginHandler:createAuthenticationRequest");
		try {
			AuthenticationRequestCreation creation = new AuthenticationRequestCreation();
			String base64_encoded_authentication_request = creation
					.requestAuthentication(request.getProviderName(), request
							.getConsumerServiceUrl(), request
							.getAuthenticationIssuer(), request
							.getAudienceRestrictions(), request.getIdpURL(),
							request.getPurposeOfUse(), request.getX509User(),
							request.getSessionID());
			return new AuthenticationResponse(
					base64_encoded_authentication_request);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(),
					e.getClass().getSimpleName()), e);
		}
	}

	public IdentityAssertionCreationResponse createIdentityAssertion(
			IdentityAssertionCreationRequest request) throws EhrException {
		return createIdentityAssertion.execBase(request, null);
	}

	private SHandlerExecRspRq<IdentityAssertionCreationResponse, IdentityAssertionCreationRequest> createIdentityAssertion = new SHandlerExecRspRq<IdentityAssertionCreationResponse, IdentityAssertionCreationRequest>(
			new SExecPlanSessionNoRqValidation(this,
					"createIdentityAssertion")) {
		protected IdentityAssertionCreationResponse exec(
				IdentityAssertionCreationRequest request, Transaction t)
				throws EhrException {
			return createIdentityAssertion(request, t);
		}
	};

	/**
	 * Runs IdentityAssertionCreator on the request and wraps its base64 result;
	 * initUserWithNameRoleOrg and loginHCP reach this through the public method, so they go
	 * through execBase again.
	 */
	private IdentityAssertionCreationResponse createIdentityAssertion(
			IdentityAssertionCreationRequest request, Transaction t)
			throws EhrException {
		IdentityAssertionCreator creator = new IdentityAssertionCreator();
		try {
			String base64_assertion = creator.process(request);
			return new IdentityAssertionCreationResponse(base64_assertion);
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e1.getClass().getName(),
					e1.getClass().getSimpleName()), e1);
		}
	}

	public SpiritUserResponse loginIdentityAssertion(
			IdentityAssertionLoginRequest request) throws EhrException {
		return loginIdentityAssertion.execBase(request, null);
	}

	/**
	 * Lets a caller that already has a Transaction pass it to execBase; the one-argument form
	 * passes null.
	 */
	public SpiritUserResponse loginIdentityAssertion(
			IdentityAssertionLoginRequest request, Transaction t)
			throws EhrException {
		return loginIdentityAssertion.execBase(request, t);
	}

	private SHandlerExecRspRq<SpiritUserResponse, IdentityAssertionLoginRequest> loginIdentityAssertion = new SHandlerExecRspRq<SpiritUserResponse, IdentityAssertionLoginRequest>(
			new SExecPlanSessionNoRqValidation(this, "loginIdentityAssertion")) {
		protected SpiritUserResponse exec(IdentityAssertionLoginRequest request,
				Transaction t) throws EhrException {
			return _loginIdentityAssertion(request, t);
		}
	};

	/**
	 * Decodes the SAML response, validates it, finds or creates the user and its role for the
	 * identified organisation, installs the user as the session user, and releases any wait queued
	 * under the assertion's id. Failures after parsing are also reported to the wait queue under
	 * identity.id, so a waiting request receives the exception instead of timing out.
	 */
	private SpiritUserResponse _loginIdentityAssertion(
			IdentityAssertionLoginRequest request, Transaction t)
			throws EhrException {
		t
				.addInfo("JalriRoPluginHandler:loginIdentityAssertion");

		// Parsing happens first, so a corrupt base64 value or unparsable response fails before the
		// application policy is checked; validation then runs policy, uid, role, organisation id
		// and assertion, each for null and then for empty.
		IdentityAssertionParser.Identity identity = extractAssertionFromSAMLResponse(request
				.getBase64SAMLResponse());

		if (request.getApplicationPolicy() == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"),
					"Application policy is null!");
		}
		if (request.getApplicationPolicy().length() == 0) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"),
					"Application policy is empty!");
		}
		if (identity.userUID == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "User uid is null!");
		}
		if (identity.userUID.length() == 0) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "User uid is empty!");
		}
		if (identity.role == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "User role is null!");
		}
		if (identity.role.length() == 0) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "User role is empty!");
		}
		if (identity.organizationID == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "User organizationID is null!");
		}
		if (identity.organizationID.length() == 0) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"),
					"User organizationID is empty!");
		}
		if (identity.assertion == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "SAML assertion is null!");
		}
		if (identity.assertion.length() == 0) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "SAML assertion is empty!");
		}

		SpiritUser user = null;
		EhrBaseUserImpl listener = null;
		try {
			UserManager um = new UserManager();

			// A WrongUserException raised anywhere in this try block, for example by this lookup,
			// leads to the create-user branch at the first catch below instead of a plain error.
			user = um.getUserForUID(identity.userUID);

			try {
				// modifyUser returns null when the assertion changed none of the five attributes,
				// so the user is saved only when something differs.
				SpiritUser userModification = modifyUser(user, identity);
				if (userModification != null) {
					user = um.addUser(userModification, false, true, false);
				}
			} catch (Exception e) {
				// Failures while saving attribute changes go to the wait queue before being
				// rethrown, so the waiting request is released with the same exception.
				IdentityAssertionWaitQueue.getInstance().unexpectedException(
						identity.id, e);
				e.printStackTrace();
				throw new EhrException(new EhrExceptionCode(e.getClass()
						.getName(), e.getClass().getSimpleName()), e);
			}

			// The connection's organisation root is set in both branches below, to the DN of the
			// login organisation.
			LdapConnection ldap_connection = LdapConnectionClient.getInstance()
					.getLdapConnection();

			OrganisationManager om = new OrganisationManager();
			// Organisations are matched by OID here; a null result means the organisation is not
			// yet in the directory and is created from the assertion.
			Organization loginOrganization = om
					.getOrganisationForOID(identity.organizationID);
			if (loginOrganization == null) {
				// Without a readable organisation name the OID is used as the name too; for
				// example organization "" with organizationID "1.2.3" creates an organisation
				// named "1.2.3".
				if (identity.organization == null
						|| identity.organization.length() == 0) {
					identity.organization = identity.organizationID;
				}
				user.addO(identity.organization);
				ExtendedOrganisation eo = new ExtendedOrganisation(
						new Organization(identity.organization));
				eo.setOID(identity.organizationID);
				eo.getLdapAttributes();
				try {
					om.addOrganisation(eo, false);
					// The new organisation's DN is read after addOrganisation and becomes the LDAP
					// root for this session.
					String organization_dn = eo.getDN();
					ldap_connection.setOrganizationRoot(organization_dn);
				} catch (Exception e) {
					e.printStackTrace();
					throw new EhrException(new EhrExceptionCode(e.getClass()
							.getName(), e.getClass().getSimpleName()), e);
				}
				// The role is attached under the organisation name with a null DN and the
				// request's application policy as module.
				OrganisationalRoles or = new OrganisationalRoles(
						identity.organization, null, new PolicyModuleRoles(
								request.getApplicationPolicy(), identity.role));
				user.addOrganisationalRole(or);
				try {
					user = um.addUser(user, false, false, false);
				} catch (Exception e) {
					IdentityAssertionWaitQueue.getInstance()
							.unexpectedException(identity.id, e);
					e.printStackTrace();
					throw new EhrException(new EhrExceptionCode(e.getClass()
							.getName(), e.getClass().getSimpleName()), e);
				}
				// Set after addUser because that call returns the user object used from here on.
				user.setLoginOrganisation(eo);
			} else {
				// For a known organisation the user's roles are extended only where needed, and
				// the user is saved only if a role was added.
				boolean isRoleModification = false;
				// Module roles are looked up under the organisation's first O value; a null result
				// means the user has no roles there yet.
				PolicyModuleRoles[] moduleRoles = user
						.getPolicyModuleRolesForOrganisation(loginOrganization
								.getO()[0]);
				if (moduleRoles != null) {
					for (PolicyModuleRoles moduleRole : moduleRoles) {
						// Modules match case-insensitively and roles case-sensitively; for example
						// policy "ehr" matches module "EHR", and an existing role "Doctor" does
						// not prevent adding "doctor". When the organisation has module roles but
						// none for this policy, nothing is added here.
						if (moduleRole.getModule().equalsIgnoreCase(
								request.getApplicationPolicy())) {
							String[] roles = moduleRole.getRoles();
							boolean isExistingRole = false;
							for (String role : roles) {
								if (role.equals(identity.role)) {
									isExistingRole = true;
								}
							}
							if (!isExistingRole) {
								moduleRole.addRole(identity.role);
								isRoleModification = true;
							}
						}
					}
				} else {
					// First roles for this organisation: unlike the new-organisation branch, the
					// entry carries the organisation's DN.
					OrganisationalRoles or = new OrganisationalRoles(
							loginOrganization.getO()[0],
							loginOrganization.getDN(), new PolicyModuleRoles(
									request.getApplicationPolicy(),
									identity.role));
					user.addOrganisationalRole(or);
					isRoleModification = true;
				}

				if (isRoleModification) {
					try {
						user = um.addUser(user, false, false, false);
					} catch (Exception e) {
						IdentityAssertionWaitQueue.getInstance()
								.unexpectedException(identity.id, e);
						e.printStackTrace();
						throw new EhrException(new EhrExceptionCode(e.getClass()
								.getName(), e.getClass().getSimpleName()), e);
					}
				}
				// The LDAP root follows the existing organisation's DN whether or not the user was
				// saved.
				ldap_connection.setOrganizationRoot(loginOrganization.getDN());
				user.setLoginOrganisation(loginOrganization);
			}

			// Records the asserted role for the policy module on the in-memory user that goes into
			// the session.
			user.setRoleForModule(request.getApplicationPolicy(), identity.role);
			// A separate assign assertion, when given, is decoded with the same parser and its
			// assertion replaces the one from the login response.
			if (request.getAssignBase64Assertion() == null) {
				user.setIdentityAssertion(identity.assertion);
			} else {
				user
						.setIdentityAssertion(extractAssertionFromSAMLResponse(
								request.getAssignBase64Assertion()).assertion);
			}
			// The session user wraps the SpiritUser together with the application name and the
			// LDAP connection whose root was set above.
			listener = new EhrBaseUserImpl(user);
			listener.setApplicationName(request.getApplicationName());
			listener.setLdapConnection(ldap_connection);
			getSession().setUsr(listener);
			getSession().loginFinished();
		} catch (WrongUserException e) {
			// Creating unknown users is opt-in through BOOL_createAssertionUser; if reading that
			// setting fails the flag stays false and the WrongUserException is reported and
			// rethrown.
			boolean create_user = false;
			try {
				create_user = EhrApplication.getInstance()
						.getEhrApplicationCfg().getBooleanValueFor(
								EhrApplicationCfg.BOOL_createAssertionUser);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (!create_user) {
				IdentityAssertionWaitQueue.getInstance().unexpectedException(
						identity.id, e);
				throw new EhrException(new EhrExceptionCode(e.getClass()
						.getName(), e.getClass().getSimpleName()), e);
			}
			try {
				// A placeholder user occupies the session while addIdentityAssertionUser runs;
				// that method replaces it with the real listener, which is read back two lines
				// below.
				SpiritUser dummy = new SpiritUser("dummy",
						new String[] { "dummy" }, "dummy", "dummy", "plain");
				listener = new EhrBaseUserImpl(dummy);
				getSession().setUsr(listener);
				SpiritUserResponse response = this.addIdentityAssertionUser(
						identity, request, t);
				listener = (EhrBaseUserImpl) getSession().getUsr();
				// The created user's path releases the wait and returns here, so the DTO
				// construction after the try block runs only for existing users.
				identityAssertionLoginDone(identity.id, listener, t);
				return response;
			} catch (NamingException e1) {
				e1.printStackTrace();
				IdentityAssertionWaitQueue.getInstance().unexpectedException(
						identity.id, e1);
				throw new EhrException(new EhrExceptionCode(e1.getClass()
						.getName(), e1.getClass().getSimpleName()), e1);
			} catch (IOException e1) {
				e1.printStackTrace();
				IdentityAssertionWaitQueue.getInstance().unexpectedException(
						identity.id, e1);
				throw new EhrException(new EhrExceptionCode(e1.getClass()
						.getName(), e1.getClass().getSimpleName()), e1);
			}
		} catch (NamingException e) {
			e.printStackTrace();
			IdentityAssertionWaitQueue.getInstance().unexpectedException(
					identity.id, e);
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(),
					e.getClass().getSimpleName()), e);
		} catch (IOException e) {
			e.printStackTrace();
			IdentityAssertionWaitQueue.getInstance().unexpectedException(
					identity.id, e);
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(),
					e.getClass().getSimpleName()), e);
		}
		// The response DTO is built before identityAssertionLoginDone, and carries the asserted
		// role and the request's application name in addition to the mapped user.
		SpiritUserClientDto dto = userMapper.toDto(user);
		dto.setLoginRole(identity.role);
		dto.setLoginApplication(request.getApplicationName());
		identityAssertionLoginDone(identity.id, listener, t);
		return new SpiritUserResponse(dto);
	}

	/**
	 * Copies title, surname, given name, country and state from the assertion into the user,
	 * returning the same user when anything changed and null otherwise. Each attribute follows one
	 * rule: a non-empty asserted value replaces an empty stored array or one whose first entry
	 * differs.
	 */
	private SpiritUser modifyUser(SpiritUser user, IdentityAssertionParser.Identity identity) {
		boolean modified = false;
		String[] title = user.getTitle();
		String[] sn = user.getSN();
		String[] givenName = user.getGivenName();
		String[] locality = user.getL();
		String[] state = user.getSt();
		// Example: stored title ["Dr"] with asserted "Prof" becomes ["Prof"]; asserted "" or null
		// leaves ["Dr"]; a stored null or empty array takes any non-empty asserted value.
		if (title == null || title.length == 0) {
			if (identity.title != null && identity.title.length() != 0) {
				user.setTitle(new String[] { identity.title });
				modified = true;
			}
		} else {
			if (identity.title != null && identity.title.length() != 0
					&& !identity.title.equals(title[0])) {
				user.setTitle(new String[] { identity.title });
				modified = true;
			}
		}
		if (sn == null || sn.length == 0) {
			if (identity.surname != null && identity.surname.length() != 0) {
				user.setSN(new String[] { identity.surname });
				modified = true;
			}
		} else {
			if (identity.surname != null && identity.surname.length() != 0
					&& !identity.surname.equals(sn[0])) {
				user.setSN(new String[] { identity.surname });
				modified = true;
			}
		}
		if (givenName == null || givenName.length == 0) {
			if (identity.givenName != null && identity.givenName.length() != 0) {
				user.setGivenName(new String[] { identity.givenName });
				modified = true;
			}
		} else {
			if (identity.givenName != null && identity.givenName.length() != 0
					&& !identity.givenName.equals(givenName[0])) {
				user.setGivenName(new String[] { identity.givenName });
				modified = true;
			}
		}
		// The asserted country is stored in the L (locality) attribute, compared against its first
		// entry.
		if (locality == null || locality.length == 0) {
			if (identity.country != null && identity.country.length() != 0) {
				user.setL(new String[] { identity.country });
				modified = true;
			}
		} else {
			if (identity.country != null && identity.country.length() != 0
					&& !identity.country.equals(locality[0])) {
				user.setL(new String[] { identity.country });
				modified = true;
			}
		}
		if (state == null || state.length == 0) {
			if (identity.state != null && identity.state.length() != 0) {
				user.setSt(new String[] { identity.state });
				modified = true;
			}
		} else {
			if (identity.state != null && identity.state.length() != 0
					&& !identity.state.equals(state[0])) {
				user.setSt(new String[] { identity.state });
				modified = true;
			}
		}
		// Null tells _loginIdentityAssertion to skip the addUser call.
		if (modified) {
			return user;
		} else {
			return null;
		}
	}

	/**
	 * Base64-decodes the SAML response and parses it with the parser variant chosen by the
	 * server's configured assertion layout; any failure, including a decode that yields null,
	 * becomes an EhrException.
	 */
	private IdentityAssertionParser.Identity extractAssertionFromSAMLResponse(String base64)
			throws EhrException {
		IdentityAssertionParser parser = new IdentityAssertionParser();
		IdentityAssertionParser.Identity identity = null;
		try {

			byte[] bytes = Base64.decode(base64);
			if (bytes == null) {
				throw new Exception(
						"Base64 encoded assertion is corrupted! Please check your base64 value!");
			}

			// The layouts "XUA++" and "ELGA" use processXUAPPResponse; any other layout value uses
			// processIdentityResponse.
			if (ServerXUAConfiguration.getInstance().getAssertion_layout()
					.equals("XUA++")
					|| ServerXUAConfiguration.getInstance()
							.getAssertion_layout().equals("ELGA")) {
				System.out.println("Processing XUA++ or ELGA");
				identity = parser.processXUAPPResponse(bytes);
			} else {
				System.out.println("Processing NORMAL");
				identity = parser.processIdentityResponse(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(),
					e.getClass().getSimpleName()), e);
		}
		return identity;
	}

	/**
	 * Completes an identity-assertion login: hands the listener to the wait queue under the
	 * response id, then broadcasts the session and an IdP unlock through the group member's
	 * session handler.
	 */
	private void identityAssertionLoginDone(String InResponseTo,
			EhrBaseUserImpl listener, Transaction t) throws EhrException {
		// The local queue is unlocked before the broadcasts, so a failure while broadcasting still
		// leaves the local waiter released before the error is thrown here.
		IdentityAssertionWaitQueue.getInstance().unlock(InResponseTo, listener);
		try {
			broadcastSession(listener, t);

			((EhrBaseGroupHandler_Session) EhrApplication.getInstance()
					.getGroupMember().getHandler()).broadcastIdpUnlock(
					getSession(), InResponseTo, listener, null);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(),
					e.getClass().getSimpleName()), e);
		}

	}

	/**
	 * Creates a directory user from assertion data through the SelneRio plugin, then builds the
	 * session user with role, assertion, login organisation and LDAP root, and returns the saved
	 * user's DTO with login organisation, role and application filled in.
	 */
	private SpiritUserResponse addIdentityAssertionUser(IdentityAssertionParser.Identity identity,
			IdentityAssertionLoginRequest request, Transaction t)
			throws EhrException, NamingException, IOException {
		t
				.addInfo("JalriRoPluginHandler:addIdentityAssertionUser");
		// The plugin access is obtained from the session, which at this point holds the
		// placeholder user installed by the caller.
		SelneRioAccess userPluginAccess = (SelneRioAccess) getSession()
				.getPluginAccess("SelneRio",
						t);

		String uid = identity.userUID;
		// The new account gets a random UUID string as password, saved with the "md5" scheme
		// label, so it cannot be used for a password login with a known secret.
		String password = UUID.randomUUID().toString();
		String surname = identity.surname;
		String givenName = identity.givenName;
		String cn = null;
		// Common name derivation: surname "Smith" and given name "Ann" give "Smith Ann"; only
		// given name "Ann" gives "Ann" with the uid as surname; neither gives the uid for cn,
		// surname and given name.
		if (surname == null || surname.length() == 0) {
			surname = uid;
		} else {
			cn = surname;
		}
		if (givenName == null || givenName.length() == 0) {
			givenName = uid;
		} else {
			if (cn == null) {
				cn = givenName;
			} else {
				cn += " " + givenName;
			}
		}
		if (cn == null) {
			cn = uid;
		}

		SpiritUser user = new SpiritUser(cn, new String[] { surname }, uid,
				password, "md5");
		user.setGivenName(new String[] { givenName });
		// Optional attributes are set only when present in the assertion; an empty string is still
		// copied, unlike in modifyUser.
		if (identity.title != null) {
			user.setTitle(new String[] { identity.title });
		}
		if (identity.country != null) {
			user.setL(new String[] { identity.country });
		}
		if (identity.state != null) {
			user.setSt(new String[] { identity.state });
		}
		// This fallback changes identity.organization itself, so the name lookup for the login
		// organisation further down uses the OID when no name was asserted.
		if (identity.organization == null
				|| identity.organization.length() == 0) {
			identity.organization = identity.organizationID;
		}
		user.setO(new String[] { identity.organization });
		ExtendedOrganisation o = new ExtendedOrganisation(new Organization(
				identity.organization));
		o.setOID(identity.organizationID);
		o.getLdapAttributes();
		user.setOrganisation(o);
		user.setActiveUser(true);
		user.setLegalAuthenticator(true);
		PolicyModuleRoles pmr = new PolicyModuleRoles(request
				.getApplicationPolicy(), identity.role);
		OrganisationalRoles or = new OrganisationalRoles(identity.organization,
				null, pmr);

		user.addOrganisationalRole(or);
		SpiritUserClientDtoMapper mapper = new SpiritUserClientDtoMapper();

		// The plugin saves the user; the DN assigned during that save is copied back onto the
		// local object, which otherwise has none.
		SpiritUserResponse response = userPluginAccess
				.saveUser(new SpiritUserRequest(mapper.toDto(user)));

		user.setDN(mapper.fromDto(response.getUser()).getDN());

		// Role and identity assertion are set after saving, on the in-memory user only, following
		// the same assign-assertion rule as _loginIdentityAssertion.
		user.setRoleForModule(request.getApplicationPolicy(), identity.role);
		if (request.getAssignBase64Assertion() == null) {
			user.setIdentityAssertion(identity.assertion);
		} else {
			user
					.setIdentityAssertion(extractAssertionFromSAMLResponse(
							request.getAssignBase64Assertion()).assertion);
		}

		// Organisations are resolved by name here, the home organisation from the saved user and
		// the login organisation from the assertion; either may come back null.
		Organization homeOrganisation = new OrganisationManager()
				.getOrganisationForName(response.getUser()
						.getHomeOrganisation().getOrganisationName());
		Organization loginOrganisation = new OrganisationManager()
				.getOrganisationForName(identity.organization);
		user.setLoginOrganisation(loginOrganisation);

		LdapConnection ldap_connection = LdapConnectionClient.getInstance()
				.getLdapConnection();
		// Without a resolved login organisation the LDAP connection's root is left as it was.
		if (loginOrganisation != null) {
			ldap_connection.setOrganizationRoot(loginOrganisation.getDN());
		}

		EhrBaseUserImpl listener = new EhrBaseUserImpl(user);
		listener.setApplicationName(request.getApplicationName());
		listener.setLdapConnection(ldap_connection);
		getSession().setUsr(listener);
		getSession().loginFinished();

		SpiritUserClientDto dto = response.getUser();
		// Both branches write the same DTO field, so when both organisations resolve the login
		// organisation wins; the home organisation is used only when the login organisation lookup
		// returned null.
		if (homeOrganisation != null) {
			dto.setLoginOrganisation(organisationMapper.toDto(homeOrganisation));
		}
		if (loginOrganisation != null) {
			dto
					.setLoginOrganisation(organisationMapper
							.toDto(loginOrganisation));
		}
		dto.setLoginRole(identity.role);
		dto.setLoginApplication(request.getApplicationName());

		return new SpiritUserResponse(dto);
	}

	public SpiritUserResponse assignIdentityAssertionToLoggedInUser(
			IdentityAssertionAssignRequest request) throws EhrException {
		return assignIdentityAssertionToLoggedInUser.execBase(request, null);
	}

	private SHandlerExecRspRq<SpiritUserResponse, IdentityAssertionAssignRequest> assignIdentityAssertionToLoggedInUser = new SHandlerExecRspRq<SpiritUserResponse, IdentityAssertionAssignRequest>(
			new SExecPlanSessionRqValidation(this,
					"assignIdentityAssertionToLoggedInUser")) {
		protected SpiritUserResponse exec(IdentityAssertionAssignRequest request,
				Transaction t) throws EhrException {
			return assignIdentityAssertionToLoggedInUser(request, t);
		}
	};

	/**
	 * Replaces the identity assertion of the current session user with one parsed from the
	 * request's base64 value and rebroadcasts the session; it requires a session user.
	 */
	private SpiritUserResponse assignIdentityAssertionToLoggedInUser(
			IdentityAssertionAssignRequest request, Transaction t)
			throws EhrException {
		if (getSession().getUsr() == null) {
			throw new EhrException(
					new EhrExceptionCode(
							"javax.security.auth.login.LoginException",
							"LoginException"),
					"No User is logged in " + getSession().getSessionId());
		}
		try {
			EhrBaseUserImpl listener = (EhrBaseUserImpl) getSession().getUsr();
			SpiritUser user = listener.getSpiritUser();
			// The stored value is the parsed assertion, not the raw base64 input, matching what
			// _loginIdentityAssertion stores.
			user
					.setIdentityAssertion(extractAssertionFromSAMLResponse(
							request.getBase64Assertion()).assertion);
			listener.setSpiritUser(user);
			broadcastSession(listener, t);
			return new SpiritUserResponse(userMapper.toDto(user));
		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(),
					e.getClass().getSimpleName()), e);
		}
	}

	public TreatmentAssertionCreationResponse createTreatmentAssertion(
			TreatmentAssertionCreationRequest request) throws EhrException {
		return createTreatmentAssertion.execBase(request, null);
	}

	private SHandlerExecRspRq<TreatmentAssertionCreationResponse, TreatmentAssertionCreationRequest> createTreatmentAssertion = new SHandlerExecRspRq<TreatmentAssertionCreationResponse, TreatmentAssertionCreationRequest>(
			new SExecPlanSessionRqValidation(this, "createTreatmentAssertion")) {
		protected TreatmentAssertionCreationResponse exec(
				TreatmentAssertionCreationRequest request, Transaction t)
				throws EhrException {
			return createTreatmentAssertion(request, t);
		}
	};

	/**
	 * Runs TreatmentAssertionCreator with the request and transaction and wraps the base64
	 * assertion; createTRCAssertion reaches this through the public method.
	 */
	private TreatmentAssertionCreationResponse createTreatmentAssertion(
			TreatmentAssertionCreationRequest request, Transaction t)
			throws EhrException {
		TreatmentAssertionCreator creator = new TreatmentAssertionCreator();
		try {
			String base64_assertion = creator.process(request, t);
			return new TreatmentAssertionCreationResponse(base64_assertion);
		} catch (Exception e1) {
			e1.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e1.getClass().getName(),
					e1.getClass().getSimpleName()), e1);
		}
	}

	public SpiritUserResponse assignTreatmentAssertionToLoggedInUser(
			TreatmentAssertionAssignRequest request) throws EhrException {
		return assignTreatmentAssertionToLoggedInUser.execBase(request, null);
	}

	private SHandlerExecRspRq<SpiritUserResponse, TreatmentAssertionAssignRequest> assignTreatmentAssertionToLoggedInUser = new SHandlerExecRspRq<SpiritUserResponse, TreatmentAssertionAssignRequest>(
			new SExecPlanSessionRqValidation(this,
					"assignTreatmentAssertionToLoggedInUser")) {
		protected SpiritUserResponse exec(
				TreatmentAssertionAssignRequest request, Transaction t)
				throws EhrException {
			return assignTreatmentAssertionToLoggedInUser(request, t);
		}
	};

	/**
	 * Stores the request's SAML value on the session user as given, without parsing it, and
	 * rebroadcasts the session; it requires a session user.
	 */
	private SpiritUserResponse assignTreatmentAssertionToLoggedInUser(
			TreatmentAssertionAssignRequest request, Transaction t)
			throws EhrException {
		if (getSession().getUsr() == null) {
			throw new EhrException(
					new EhrExceptionCode(
							"javax.security.auth.login.LoginException",
							"LoginException"),
					"No User is logged in " + getSession().getSessionId());
		}
		try {
			EhrBaseUserImpl listener = (EhrBaseUserImpl) getSession().getUsr();
			SpiritUser user = listener.getSpiritUser();
			user.setTreatmentRelationshipAssertion(request.getBase64SAML());
			listener.setSpiritUser(user);
			broadcastSession(listener, t);
			return new SpiritUserResponse(userMapper.toDto(user));
		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(),
					e.getClass().getSimpleName()), e);
		}
	}

	public SpiritUserResponse login(SpiritUserRequest request)
			throws EhrException {
		return login.execBase(request, null);
	}

	private SHandlerExecRspRq<SpiritUserResponse, SpiritUserRequest> login = new SHandlerExecRspRq<SpiritUserResponse, SpiritUserRequest>(
			new SExecPlanSessionNoRqValidation(this, "login")) {
		protected SpiritUserResponse exec(SpiritUserRequest request, Transaction t)
				throws EhrException {
			return login(request, t);
		}
	};

	/**
	 * Password login against SpiritLoginClient for one application, keeping only the
	 * organisational roles that have module roles for that application. The result is set as
	 * session user and broadcast, but loginFinished is not called; loginOrganisationRole completes
	 * that step.
	 */
	private SpiritUserResponse login(SpiritUserRequest request, Transaction t)
			throws EhrException {
		t.addInfo("JalriRoPluginHandler:login");

		if (request.getUser() == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "User is null!");
		}
		if (request.getUser().getUid() == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "User uid is null!");
		}
		// The uid and password arrive as arrays; after these checks only the first element of each
		// is sent to the login client.
		if (request.getUser().getUid().length == 0) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "User uid is empty!");
		}
		if (request.getUser().getUserPassword() == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "User password is null!");
		}
		if (request.getUser().getUserPassword().length == 0) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "User password is empty!");
		}

		SpiritUser user = null;
		String applicationName = null;
		try {
			applicationName = request.getUser().getLoginApplication();
			// A missing or empty login application defaults to "SpiritEHR", which is also the
			// module the roles are filtered by.
			if (applicationName == null || applicationName.length() == 0) {
				applicationName = "SpiritEHR";
			}
			user = SpiritLoginClient.getInstance().login(
					request.getUser().getUid()[0],
					request.getUser().getUserPassword()[0], applicationName);
			// The application name is kept under the pseudo module "login_application";
			// loginOrganisationRole reads it, removes it and uses it as the module for the chosen
			// role.
			user.setRoleForModule("login_application", applicationName);

			// Filtering example: with application "SpiritEHR", an organisation holding modules
			// "spiritehr" and "Other" keeps only "spiritehr" (case-insensitive), and an
			// organisation holding only "Other" is dropped from the user's roles.
			OrganisationalRoles[] roles = user.getOrganisationalRoles();
			List<OrganisationalRoles> filtered_organisation = new ArrayList<OrganisationalRoles>();
			for (int i = 0; i < roles.length; i++) {
				PolicyModuleRoles[] pmr = roles[i].getModuleRoles();
				List<PolicyModuleRoles> filtered_pmr = new ArrayList<PolicyModuleRoles>();
				for (int x = 0; x < pmr.length; x++) {
					if (pmr[x].getModule().equalsIgnoreCase(applicationName)) {
						filtered_pmr.add(pmr[x]);
					}
				}
				if (filtered_pmr.size() != 0) {
					roles[i].setModuleRoles(filtered_pmr);
					filtered_organisation.add(roles[i]);
				}
			}
			user.setOrganisationalRoles(filtered_organisation);
			EhrBaseUserImpl baseUser = new EhrBaseUserImpl(user);
			baseUser.setApplicationName(applicationName);
			getSession().setUsr(baseUser);
			broadcastSession(baseUser, t);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(),
					e.getClass().getSimpleName()), e);
		}
		// The response DTO is built after the try block from the filtered user and is labelled
		// with the application used.
		SpiritUserClientDto user_dto = userMapper.toDto(user);
		user_dto.setLoginApplication(applicationName);
		return new SpiritUserResponse(user_dto);
	}

	public SpiritUserResponse loginUserOrgRole(SpiritSimpleLoginRequest request)
			throws EhrException {
		return loginUserOrgRole.execBase(request, null);
	}

	private SHandlerExecRspRq<SpiritUserResponse, SpiritSimpleLoginRequest> loginUserOrgRole = new SHandlerExecRspRq<SpiritUserResponse, SpiritSimpleLoginRequest>(
			new SExecPlanSessionNoRqValidation(this, "loginUserOrgRole")) {
		protected SpiritUserResponse exec(SpiritSimpleLoginRequest request,
				Transaction t) throws EhrException {
			return loginUserOrgRole(request, t);
		}
	};

	/**
	 * Logs in by user name and password, picks the organisation and role named in the request from
	 * the returned roles, and finishes through the plugin's loginOrganisationRole. The nested
	 * login call goes through the public method and therefore through its own execBase.
	 */
	private SpiritUserResponse loginUserOrgRole(SpiritSimpleLoginRequest request,
			Transaction t) throws EhrException {
		t.addInfo("JalriRoPluginHandler:loginUserOrgRole");

		SpiritUserClientDto user = new SpiritUserClientDto();
		user.setUid(new String[] { request.getUser() });
		user.setUserPassword(new String[] { request.getPwd() });

		SpiritUserRequest loginRequest = new SpiritUserRequest();
		loginRequest.setUser(user);
		SpiritUserResponse loginResponse = login(loginRequest);

		user = loginResponse.getUser();
		ArrayList<OrganisationalRolesClientDto> organizationalRoles = loginResponse
				.getUser().getOrganisationalRoles();
		String loginRole = null;
		SpiritOrganisationClientDto loginOrganization = null;
		// Organisations match by exact name; if several entries share the name, the last one sets
		// loginOrganization, and each match must contain the requested role in some module or the
		// method fails.
		for (OrganisationalRolesClientDto organizationalRole : organizationalRoles) {
			t.addInfo("organizationDN: "
					+ organizationalRole.getOrganisationDN());
			t.addInfo("organizationName: "
					+ organizationalRole.getOrganisationName());
			if (organizationalRole.getOrganisationName().equals(
					request.getOrg())) {
				loginOrganization = new SpiritOrganisationClientDto();
				loginOrganization.setOrganisationDN(organizationalRole
						.getOrganisationDN());
				loginOrganization.setOrganisationName(organizationalRole
						.getOrganisationName());

				ArrayList<PolicyModuleRolesClientDto> moduleRoles = organizationalRole
						.getModuleRoles();
				for (PolicyModuleRolesClientDto moduleRole : moduleRoles) {
					t.addInfo("module: " + moduleRole.getModule());
					String[] roles = moduleRole.getRoles();
					if (roles != null) {
						for (String role : roles) {
							t.addInfo("role: " + role);
							// Roles compare case-sensitively and across all of the organisation's
							// modules; for org "A" with modules listing ["nurse"] and ["doctor"],
							// a request for "doctor" succeeds.
							if (role.equals(request.getRole())) {
								loginRole = role;
							}
						}
					}
				}
				if (loginRole == null) {
					throw new EhrException(new EhrExceptionCode(
							"java.lang.IllegalArgumentException",
							"IllegalArgumentException"), "loginRole '"
							+ request.getRole() + "' not found for org '"
							+ request.getOrg() + "' ");
				}
			}
		}
		if (loginOrganization == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "loginOrganization '"
					+ request.getOrg() + "' not found");
		}
		user.setLoginOrganisation(loginOrganization);
		user.setLoginRole(loginRole);
		loginRequest.setUser(user);
		// The final step runs through the session's "JalriRoPlugin" access with the DTO now
		// carrying login organisation and role.
		return ((JalriRoPluginAccess) getSession()
				.getPluginAccess("JalriRoPlugin"))
				.loginOrganisationRole(loginRequest);
	}

	/**
	 * Sends the session with its user to the group member's session handler; at FINE level the
	 * full user DTO is also written to the transaction first.
	 */
	private void broadcastSession(EhrBaseUserImpl usr, Transaction t)
			throws Exception {
		t.addInfo("JalriRoPluginHandler:broadcastSession");
		if (t.shouldLog(Level.FINE)) {
			t.addFine(new SpiritUserClientDtoMapper().toDto(usr.getSpiritUser())
					.toString());
		}
		((EhrBaseGroupHandler_Session) EhrApplication.getInstance()
				.getGroupMember().getHandler()).broadcastSession(
				getSession(), usr);
	}

	public SpiritUserResponse loginOrganisationRole(SpiritUserRequest request,
			Boolean createAssertion) throws EhrException {
		return loginOrganisationRole.execBase(request, createAssertion, null);
	}

	private SHandlerExecRspRqUsrObj<SpiritUserResponse, SpiritUserRequest, Boolean> loginOrganisationRole = new SHandlerExecRspRqUsrObj<SpiritUserResponse, SpiritUserRequest, Boolean>(
			new SExecPlanSessionNoRqValidation(this, "loginOrganisationRole")) {
		protected SpiritUserResponse exec(SpiritUserRequest request,
				Boolean createAssertion, Transaction t) throws EhrException {
			return loginOrganisationRole(request, createAssertion, t);
		}
	};

	/**
	 * Completes a password login for a chosen organisation and role. With createAssertion set and
	 * no identity-provider request it builds a full login with a fresh identity assertion;
	 * otherwise it rewrites the session user's role and organisation in place. The response is the
	 * request's user DTO, updated in the second branch.
	 */
	private SpiritUserResponse loginOrganisationRole(SpiritUserRequest request,
			Boolean createAssertion, Transaction t) throws EhrException {
		t.addInfo("JalriRoPluginHandler:loginOrganisationRole");

		// Validation needs a login organisation with a non-empty DN and a non-empty login role;
		// the organisation name is not checked here.
		if (request.getUser() == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "User is null!");
		}
		if (request.getUser().getLoginOrganisation() == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"),
					"User login organisation is null!");
		}
		if (request.getUser().getLoginOrganisation().getOrganisationDN() == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"),
					"User login organisation dn is null!");
		}
		if (request.getUser().getLoginOrganisation().getOrganisationDN()
				.length() == 0) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"),
					"User login organisation dn is empty!");
		}
		if (request.getUser().getLoginRole() == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "User login role is null!");
		}
		if (request.getUser().getLoginRole().length() == 0) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "User login role is empty!");
		}

		try {

			// createAssertion must be non-null because it is unboxed here; the resulting
			// NullPointerException would be wrapped by the catch at the end.
			if (createAssertion && !request.isIdentityProvider()) {

				t
						.addInfo("JalriRoPluginHandler:loginOrganisationRole:createAssertion");

				EhrBaseUserImpl baseUser = (EhrBaseUserImpl) getSession()
						.getUsr();
				SpiritUser login_user = baseUser == null ? null : baseUser.getSpiritUser();
				if (login_user == null) {
					throw new Exception(
							"No user found in current session, can not finish authentication process!");
				}

				// The application recorded by login is passed on; if it is missing,
				// initUserWithNameRoleOrg falls back to "SpiritEHR".
				String loginApplication = login_user
						.getRoleForModule("login_application");

				SpiritUserClientDto dto = request.getUser();
				NiUserRequest rq = new NiUserRequest();
				rq.setUsername(dto.getUid()[0]);
				rq.setOrganisation(request.getUser().getLoginOrganisation()
						.getOrganisationName());
				rq.setRole(request.getUser().getLoginRole());
				// This calls the private overload directly, so the application from the session is
				// used instead of the null the public entry passes.
				return initUserWithNameRoleOrg(rq, loginApplication, t);

			} else {
				SpiritOrganisationClientDtoMapper socdm = new SpiritOrganisationClientDtoMapper();
				OrganisationManager om = new OrganisationManager();
				// The organisation is resolved by DN and its DTO's DN becomes the LDAP root; a
				// session user must already exist, as login leaves one.
				Organization login_organisation = om
						.getOrganisationForDN(request.getUser()
								.getLoginOrganisation().getOrganisationDN());
				SpiritOrganisationClientDto login_organisation_dto = socdm
						.toDto(login_organisation);

				LdapConnection ldap_connection = LdapConnectionClient
						.getInstance().getLdapConnection();
				ldap_connection.setOrganizationRoot(login_organisation_dto
						.getOrganisationDN());

				EhrBaseUserImpl baseUser = (EhrBaseUserImpl) getSession()
						.getUsr();
				SpiritUser login_user = baseUser.getSpiritUser();
				if (login_user == null) {
					throw new EhrException(
							"No user found in current session, can not finish authentication process!");

				}

				// Example: after login for "SpiritEHR" the user holds login_application =
				// "SpiritEHR"; choosing role "doctor" removes that entry and sets module
				// "SpiritEHR" to "doctor".
				String login_application = login_user
						.getRoleForModule("login_application");
				login_user.removeRoleForModule("login_application");
				login_user.setRoleForModule(login_application, request
						.getUser().getLoginRole());

				login_user.setLoginOrganisation(login_organisation);

				SpiritUserClientDto u = request.getUser();
				u.setLoginApplication(login_application);
				u.setLoginOrganisation(login_organisation_dto);
				request.setUser(u);

				// For an identity-provider request the session is logged out and destroyed after
				// the DTO was filled; otherwise the updated user and LDAP connection are kept,
				// loginFinished is called and the session is broadcast.
				if (request.isIdentityProvider()) {
					logout(t);
				} else {
					baseUser.setSpiritUser(login_user);
					baseUser.setLdapConnection(ldap_connection);
					getSession().loginFinished();
					broadcastSession(baseUser, t);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(),
					e.getClass().getSimpleName()), e);
		}

		return new SpiritUserResponse(request.getUser());
	}

	public SpiritUserResponse logout() throws EhrException {
		return logout.execBase(null);
	}

	private SHandlerExecRsp<SpiritUserResponse> logout = new SHandlerExecRsp<SpiritUserResponse>(
			new SExecPlanSessionNoRqValidation(this, "logout")) {
		protected SpiritUserResponse exec(Transaction t) throws EhrException {
			return logout(t);
		}
	};

	/**
	 * Logs the session user out of its application through SpiritLoginClient, then destroys the
	 * EHR session. With no session user it returns null instead of a response; only LoginException
	 * is wrapped here, while the EhrException for a missing SpiritUser passes through unchanged.
	 */
	private SpiritUserResponse logout(Transaction t) throws EhrException {
		t.addInfo("JalriRoPluginHandler:logout");
		try {
			EhrBaseUserImpl listener = (EhrBaseUserImpl) getSession().getUsr();
			if (listener == null) {
				return null;
			}
			SpiritUser user = listener.getSpiritUser();
			String application_name = listener.getApplicationName();
			if (user == null) {
				throw new EhrException(new EhrExceptionCode(
						"java.lang.IllegalArgumentException",
						"IllegalArgumentException"),
						"User from session is null!");
			}
			SpiritLoginClient.getInstance().logout(user, application_name);
			EhrApplication.getInstance().destroyEhrSession(
					getSession().getSessionId());
			return new SpiritUserResponse(userMapper.toDto(user));
		} catch (LoginException e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(),
					e.getClass().getSimpleName()), e);
		}
	}

	public SpiritUserResponse initUserWithNameRoleOrg(NiUserRequest request)
			throws EhrException {
		return initUserWithNameRoleOrg.execBase(request, null);
	}

	/**
	 * The public entry passes null as application, so it always logs in against the "SpiritEHR"
	 * default.
	 */
	private SHandlerExecRspRq<SpiritUserResponse, NiUserRequest> initUserWithNameRoleOrg = new SHandlerExecRspRq<SpiritUserResponse, NiUserRequest>(
			new SExecPlanSessionNoRqValidation(this, "initUserWithNameRoleOrg")) {
		protected SpiritUserResponse exec(NiUserRequest request, Transaction t)
				throws EhrException {
			return initUserWithNameRoleOrg(request, null, t);
		}
	};

	/**
	 * Logs in an existing directory user without a password: checks the account is not locked,
	 * selects organisation and role, creates a signed identity assertion for them and installs the
	 * user as the session user.
	 */
	private SpiritUserResponse initUserWithNameRoleOrg(NiUserRequest rq,
			String loginApplication, Transaction t) throws EhrException {
		t
				.addInfo("JalriRoPluginHandler:NationalInterface:initUserWithNameRoleOrg");

		if (loginApplication == null || loginApplication.length() == 0) {
			loginApplication = "SpiritEHR";
		}

		t
				.addInfo("JalriRoPluginHandler:NationalInterface:initUserWithNameRoleOrg:loginApplication "
						+ loginApplication);

		if (rq.getUsername() == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "User uid is null!");
		}
		if (rq.getUsername().length() == 0) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "User uid is empty!");
		}
		try {
			SpiritUser user = new UserManager().getUserForUID(rq.getUsername());
			if (user == null) {
				throw new EhrException(new EhrExceptionCode(
						"java.lang.IllegalAccessError", "IllegalAccessError"),
						"User uid " + rq.getUsername() + " not existing!");
			}
			// The mere presence of a pwdAccountLockedTime attribute, whatever its value, rejects
			// the login.
			Enumeration<?> en = user.getLdapAttributes().getAll();
			while (en.hasMoreElements()) {
				Attribute attribute = (Attribute) en.nextElement();
				if (attribute.getID().equals("pwdAccountLockedTime")) {
					throw new EhrException(
							new EhrExceptionCode(
									"com.lanbelor.ldap.connection.control.password.exception.AccountLockedException",
									"com.lanbelor.ldap.connection.control.password.exception.AccountLockedException"),
							"Your account is locked, please contact your System Administrator!");
				}
			}
			String[] organisations = user.getO();
			String organisation = null;
			// Organisation selection: none assigned fails; no requested organisation works only
			// with exactly one, e.g. ["A"] selects "A" and ["A","B"] fails; a requested
			// organisation must appear exactly among the user's O values.
			if (organisations == null || organisations.length == 0) {
				throw new EhrException(
						new EhrExceptionCode(
								"java.lang.MissingResourceException",
								"java.lang.MissingResourceException"),
						"User has no Organization assigned!");
			} else {
				if (rq.getOrganisation() == null
						|| rq.getOrganisation().length() == 0) {
					if (organisations.length == 1) {
						organisation = organisations[0];
					} else {
						throw new EhrException(
								new EhrExceptionCode(
										"java.lang.MissingResourceException",
										"java.lang.MissingResourceException"),
								"User has more then one Organization and no Organisation was provided!");
					}
				} else {
					for (int i = 0; i < organisations.length; i++) {
						if (organisations[i].equals(rq.getOrganisation())) {
							organisation = rq.getOrganisation();
						}
					}
					if (organisation == null) {
						throw new EhrException(new EhrExceptionCode(
								"java.lang.IllegalAccessError",
								"IllegalAccessError"),
								"User is not a member of the Organization '"
										+ rq.getOrganisation() + "'!");
					}
				}
			}
			// Role selection scans every organisational role entry with the chosen name and every
			// module matching the application case-insensitively; a later matching module can
			// overwrite a role picked earlier.
			String role = null;
			OrganisationalRoles[] organisation_roles = user
					.getOrganisationalRoles();
			for (int i = 0; i < organisation_roles.length; i++) {
				if (organisation_roles[i].getOrganisationName().equals(
						organisation)) {
					PolicyModuleRoles[] module_roles = organisation_roles[i]
							.getModuleRoles();
					for (int j = 0; j < module_roles.length; j++) {
						if (module_roles[j].getModule().equalsIgnoreCase(
								loginApplication)) {
							String[] roles = module_roles[j].getRoles();
							// A matching module without roles fails immediately, even if another
							// module could supply one.
							if (roles == null || roles.length == 0) {
								throw new EhrException(
										new EhrExceptionCode(
												"java.lang.MissingResourceException",
												"java.lang.MissingResourceException"),
										"No " + loginApplication
												+ " Roles are available!");
							}
							// Without a requested role the module must hold exactly one; a
							// requested role must match one of the module's roles exactly.
							if (rq.getRole() == null
									|| rq.getRole().length() == 0) {
								if (roles.length == 1) {
									role = roles[0];
								} else {
									throw new EhrException(
											new EhrExceptionCode(
													"java.lang.MissingResourceException",
													"java.lang.MissingResourceException"),
											"User has more then one "
													+ loginApplication
													+ " Role and no Role was provided!");
								}
							} else {
								for (int k = 0; k < roles.length; k++) {
									if (roles[k].equals(rq.getRole())) {
										role = rq.getRole();
									}
								}
							}
						}
					}
				}
			}
			if (role == null) {
				throw new EhrException(new EhrExceptionCode(
						"java.lang.IllegalAccessError", "IllegalAccessError"),
						"User is not a member of " + loginApplication
								+ " Role '" + rq.getRole() + "'!");
			}
			// The organisation is looked up by name; the error message shows the requested
			// organisation, which is null when the single assigned organisation was chosen.
			Organization o = new OrganisationManager()
					.getOrganisationForName(organisation);
			if (o == null) {
				throw new EhrException(new EhrExceptionCode(
						"java.lang.IllegalAccessError", "IllegalAccessError"),
						"Organization " + rq.getOrganisation()
								+ " not existing!");
			}
			// Display name example: SN "Doe", given name "Jane", title "Dr" gives "Dr Doe Jane";
			// uid and SN must have at least one entry.
			String uid = user.getUid()[0];
			String username = user.getSN()[0];
			if (user.getGivenName() != null && user.getGivenName().length != 0) {
				username += " " + user.getGivenName()[0];
			}
			if (user.getTitle() != null && user.getTitle().length != 0) {
				username = user.getTitle()[0] + " " + username;
			}
			String organization = o.getO()[0];
			String organizationID = (new ExtendedOrganisation(o)).getOID();
			String organizationType = null;
			String organizationAddress = null;
			// Address example: street "Main 1", postal code "1010", locality "Town", state "North"
			// give "Main 1, 1010 Town, North"; with only postal code and locality it is "1010
			// Town", since a missing earlier part adds no separator.
			if (o.getBusinessCategory() != null
					&& o.getBusinessCategory().length != 0) {
				organizationType = o.getBusinessCategory()[0];
			}
			if (o.getStreet() != null && o.getStreet().length != 0) {
				organizationAddress = o.getStreet()[0];
			}
			if (o.getPostalCode() != null && o.getPostalCode().length != 0) {
				organizationAddress = (organizationAddress == null ? "" : organizationAddress + ", ") + o.getPostalCode()[0];
			}
			if (o.getL() != null && o.getL().length != 0) {
				organizationAddress = (organizationAddress == null ? "" : organizationAddress + " ") + o.getL()[0];
			}
			if (o.getSt() != null && o.getSt().length != 0) {
				organizationAddress = (organizationAddress == null ? "" : organizationAddress + ", ") + o.getSt()[0];
			}

			ServerXUAConfiguration server_configuration = ServerXUAConfiguration
					.getInstance();
			// The assertion is issued for the user's uid with the configured issuer URI,
			// certificate and signing key, purpose "TREATMENT", the selected role and the
			// organisation's name, OID, business category and address, plus any caller-supplied
			// attribute elements.
			IdentityAssertionCreationRequest request = new IdentityAssertionCreationRequest(
					uid, null, server_configuration.getIssue_uri(),
					200,
					new String[] { "http://ihe.connecthaton.XUA/X-ServiceProvider-IHE-Connectathon" },
					"urn:oasis:names:tc:SAML:2.0:ac:classes:Password",
					username, role, null, organization, organizationID,
					organizationType, organizationAddress, "TREATMENT",
					server_configuration.getIssuer_certificate(),
					server_configuration.getIssuer_signing_key(),
					getAdditionalAttributes(rq));
			// The created base64 assertion is parsed back with extractAssertionFromSAMLResponse so
			// the session user stores the assertion in the same form as in the other login paths.
			IdentityAssertionCreationResponse response = createIdentityAssertion(request);
			LdapConnection ldap_connection = LdapConnectionClient
					.getInstance().getLdapConnection();
			ldap_connection.setOrganizationRoot(o.getDN());

			user.setRoleForModule(loginApplication, role);
			user.setIdentityAssertion(extractAssertionFromSAMLResponse(
					response.getBase64Assertion()).assertion);
			user.setLoginOrganisation(o);

			// Unlike login, this path calls loginFinished itself, so no separate
			// loginOrganisationRole step is needed.
			EhrBaseUserImpl listener = new EhrBaseUserImpl(user);
			listener.setApplicationName(loginApplication);
			listener.setLdapConnection(ldap_connection);
			getSession().setUsr(listener);
			getSession().loginFinished();
			broadcastSession(listener, t);

			SpiritUserClientDto dto = userMapper.toDto(user);
			dto.setLoginRole(role);
			dto.setLoginApplication(loginApplication);
			return new SpiritUserResponse(dto);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(),
					e.getClass().getSimpleName()), e);
		}
	}

	/**
	 * Parses the caller's additional-attribute XML and returns the element children of its root
	 * element, skipping text, whitespace and other nodes; for <a><x/> text <y/></a> the result is
	 * [x, y]. Null or empty input returns null.
	 */
	private Element[] getAdditionalAttributes(NiUserRequest rq)
			throws ParserConfigurationException, SAXException, IOException {
		if (rq.getAdditionalAttributes() != null
				&& rq.getAdditionalAttributes().length != 0) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setIgnoringElementContentWhitespace(true);
			// the attributes come from the caller, so no DTDs or external entities
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new ByteArrayInputStream(rq
					.getAdditionalAttributes()));
			NodeList nl = doc.getDocumentElement().getChildNodes();
			List<Element> addAttribs = new ArrayList<Element>();
			for (int i = 0; i < nl.getLength(); i++) {
				if (nl.item(i) instanceof Element) {
					addAttribs.add((Element) nl.item(i));
				}
			}
			return addAttribs.toArray(new Element[0]);
		}
		return null;
	}

	public SpiritUserResponse initUserWithXUAAssertion(NiAssertionRequest request)
			throws EhrException {
		return initUserWithXUAAssertion.execBase(request, null);
	}

	private SHandlerExecRspRq<SpiritUserResponse, NiAssertionRequest> initUserWithXUAAssertion = new SHandlerExecRspRq<SpiritUserResponse, NiAssertionRequest>(
			new SExecPlanSessionNoRqValidation(this, "initUserWithXUAAssertion")) {
		protected SpiritUserResponse exec(NiAssertionRequest request, Transaction t)
				throws EhrException {
			return initUserWithXUAAssertion(request, t);
		}
	};

	/**
	 * Turns the raw assertion bytes into a String with the platform charset and runs the normal
	 * identity-assertion login with it through the public entry.
	 */
	private SpiritUserResponse initUserWithXUAAssertion(NiAssertionRequest rq,
			Transaction t) throws EhrException {
		t
				.addInfo("JalriRoPluginHandler:NationalInterface:initUserWithXUAAssertion");

		return loginIdentityAssertion(new IdentityAssertionLoginRequest(
				new String(rq.getAssertion())));
	}

	public NiTreatmentAssertionCreationResponse createTRCAssertion(
			NiTreatmentAssertionCreationRequest request) throws EhrException {
		return createTRCAssertion.execBase(request, null);
	}

	private SHandlerExecRspRq<NiTreatmentAssertionCreationResponse, NiTreatmentAssertionCreationRequest> createTRCAssertion = new SHandlerExecRspRq<NiTreatmentAssertionCreationResponse, NiTreatmentAssertionCreationRequest>(
			new SExecPlanSessionRqValidation(this, "createTRCAssertion")) {
		protected NiTreatmentAssertionCreationResponse exec(
				NiTreatmentAssertionCreationRequest request, Transaction t)
				throws EhrException {
			return createTRCAssertion(request, t);
		}
	};

	/**
	 * Builds a treatment assertion for a patient from a raw identity assertion document, filling
	 * defaults, signing with the certificate and key of the "SPIRIT_IDP" client configuration, and
	 * returns the result as decoded bytes.
	 */
	private NiTreatmentAssertionCreationResponse createTRCAssertion(
			NiTreatmentAssertionCreationRequest rq, Transaction t)
			throws EhrException {
		t
				.addInfo("JalriRoPluginHandler:NationalInterface:createTRCAssertion");

		if (rq.getPatient() == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "Patient is null!");
		}
		if (rq.getIdentityAssertionDocument() == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "Identity Assertion is null!");
		}
		if (rq.getIdentityAssertionDocument().length == 0) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "Identity Assertion is  empty!");
		}

		Element assertion = null;
		ServerXUAConfiguration server_configuration = null;
		ClientXUAConfiguration client_configuration = null;
		WSTrustConfigurationContainer client_conf_container = null;
		try {
			// The identity assertion is read as an XML document and its root element is passed on
			// as the assertion.
			assertion = (new XmlReader().read(rq.getIdentityAssertionDocument()))
					.getDocumentElement();
			server_configuration = ServerXUAConfiguration.getInstance();
			client_configuration = ClientXUAConfiguration.getInstance();
			client_conf_container = client_configuration
					.getConfigurationFor("SPIRIT_IDP");
		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(),
					e.getClass().getSimpleName()), e);
		}

		// Defaults: issuer is the server's issue URI, purpose of use is "TREATMENT", and a
		// validity of zero or below becomes 60; the defaults are written back into the request
		// object.
		if (rq.getIssuerString() == null || rq.getIssuerString().length() == 0) {
			rq.setIssuerString(server_configuration.getIssue_uri());
		}
		if (rq.getPurposeOfUse() == null || rq.getPurposeOfUse().length() == 0) {
			rq.setPurposeOfUse("TREATMENT");
		}
		if (rq.getValidity() <= 0) {
			rq.setValidity(60);
		}

		TreatmentAssertionCreationRequest request = new TreatmentAssertionCreationRequest(
				assertion, rq.getPatient(), rq.getIssuerString(), rq
						.getValidity(), rq.getPurposeOfUse(),
				client_conf_container.getCertificate(), client_conf_container
						.getSigning_key());
		// createTreatmentAssertion returns base64, while this response carries raw bytes, so the
		// value is decoded here.
		return new NiTreatmentAssertionCreationResponse(Base64.decode(createTreatmentAssertion(
				request).getBase64Assertion()));
	}

	public SpiritUserResponse setTRCAssertion(NiAssertionRequest request)
			throws EhrException {
		return setTRCAssertion.execBase(request, null);
	}

	private SHandlerExecRspRq<SpiritUserResponse, NiAssertionRequest> setTRCAssertion = new SHandlerExecRspRq<SpiritUserResponse, NiAssertionRequest>(
			new SExecPlanSessionRqValidation(this, "setTRCAssertion")) {
		protected SpiritUserResponse exec(NiAssertionRequest request, Transaction t)
				throws EhrException {
			return setTRCAssertion(request, t);
		}
	};

	/**
	 * Normalises a raw treatment assertion by parsing it and serialising it without indentation,
	 * base64-encodes the result and assigns it to the session user through the public assign
	 * operation.
	 */
	private SpiritUserResponse setTRCAssertion(NiAssertionRequest rq,
			Transaction t) throws EhrException {
		t
				.addInfo("JalriRoPluginHandler:NationalInterface:setTRCAssertion");

		byte[] assertion = null;
		try {
			Element ass = (new XmlReader().read(rq.getAssertion()))
					.getDocumentElement();
			OutputFormat format = new OutputFormat();
			format.setIndenting(false);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			new XmlSerializer().serialize(ass, baos, format);
			assertion = baos.toByteArray();
			// The serialised assertion is written in full to the transaction log.
			t.addInfo(new String(assertion));
		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(),
					e.getClass().getSimpleName()), e);
		}

		TreatmentAssertionAssignRequest request = new TreatmentAssertionAssignRequest();
		request.setBase64Assertion(Base64.encode(assertion));
		return assignTreatmentAssertionToLoggedInUser(request);
	}

	public SpiritUserResponse loginHCP(SpiritHCPLoginRequest request)
			throws EhrException {
		return loginHCP.execBase(request, null);
	}

	private SHandlerExecRspRq<SpiritUserResponse, SpiritHCPLoginRequest> loginHCP = new SHandlerExecRspRq<SpiritUserResponse, SpiritHCPLoginRequest>(
			new SExecPlanSessionNoRqValidation(this, "loginHCP")) {
		protected SpiritUserResponse exec(SpiritHCPLoginRequest request, Transaction t)
				throws EhrException {
			return loginHCP(request, t);
		}
	};

	/**
	 * HCP login for the "ELGA" assertion layout: password login, organisation and role selection,
	 * a locally signed identity assertion, then an exchange with the configured HCP service whose
	 * returned assertion is assigned to the session user.
	 */
	private SpiritUserResponse loginHCP(SpiritHCPLoginRequest request,
			Transaction t) throws EhrException {
		t.addInfo("JalriRoPluginHandler:loginHCP");

		// Only the exact layout value "ELGA" is accepted; "XUA++" is rejected here although
		// extractAssertionFromSAMLResponse treats both alike.
		if (!ServerXUAConfiguration.getInstance().getAssertion_layout().equals(
				"ELGA")) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"),
					"XUA Server is not configured for ELGA layout!");
		}

		SpiritUserClientDto user = new SpiritUserClientDto();
		user.setUid(new String[] { request.getUser() });
		user.setUserPassword(new String[] { request.getPwd() });
		SpiritUserRequest loginRequest = new SpiritUserRequest(user);
		// The password login runs before name, organisation and role are checked, so a failing
		// check still leaves the user installed in the session by login.
		SpiritUserResponse loginResponse = login(loginRequest);

		if (request.getUserName() == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "User name is null!");
		}
		if (request.getUserName().length() == 0) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "User name is empty!");
		}
		if (request.getOrg() == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "Organization is null!");
		}
		if (request.getOrg().length() == 0) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "Organization is empty!");
		}
		if (request.getRole() == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "Role is null!");
		}
		if (request.getRole().length() == 0) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "Role is empty!");
		}
		user = loginResponse.getUser();
		ArrayList<OrganisationalRolesClientDto> organizationalRoles = loginResponse
				.getUser().getOrganisationalRoles();
		String loginRole = null;
		SpiritOrganisationClientDto loginOrganization = null;
		// Organisation and role are chosen with the same rules as in loginUserOrgRole.
		for (OrganisationalRolesClientDto organizationalRole : organizationalRoles) {
			t.addInfo("organizationDN: "
					+ organizationalRole.getOrganisationDN());
			t.addInfo("organizationName: "
					+ organizationalRole.getOrganisationName());
			if (organizationalRole.getOrganisationName().equals(
					request.getOrg())) {
				loginOrganization = new SpiritOrganisationClientDto();
				loginOrganization.setOrganisationDN(organizationalRole
						.getOrganisationDN());
				loginOrganization.setOrganisationName(organizationalRole
						.getOrganisationName());
				ArrayList<PolicyModuleRolesClientDto> moduleRoles = organizationalRole
						.getModuleRoles();
				for (PolicyModuleRolesClientDto moduleRole : moduleRoles) {
					t.addInfo("module: " + moduleRole.getModule());
					String[] roles = moduleRole.getRoles();
					if (roles != null) {
						for (String role : roles) {
							t.addInfo("role: " + role);
							if (role.equals(request.getRole())) {
								loginRole = role;
							}
						}
					}
				}
				if (loginRole == null) {
					throw new EhrException(new EhrExceptionCode(
							"java.lang.IllegalArgumentException",
							"IllegalArgumentException"), "loginRole '"
							+ request.getRole() + "' not found for org '"
							+ request.getOrg() + "' ");
				}
			}
		}
		if (loginOrganization == null) {
			throw new EhrException(new EhrExceptionCode(
					"java.lang.IllegalArgumentException",
					"IllegalArgumentException"), "loginOrganization '"
					+ request.getOrg() + "' not found");
		}
		user.setLoginOrganisation(loginOrganization);
		user.setLoginRole(loginRole);
		loginRequest.setUser(user);

		// Called directly with false, so the session user's organisation and role are rewritten in
		// place and the session is broadcast, without an assertion being created in that step.
		SpiritUserResponse userResponse = loginOrganisationRole(loginRequest,
				false, t);
		user = userResponse.getUser();

		ServerXUAConfiguration xuaServerConfiguration = ServerXUAConfiguration
				.getInstance();
		// The local assertion uses the request's user name as display name and the chosen
		// organisation's name and OID, with no organisation type, address or extra attributes.
		IdentityAssertionCreationRequest assertionRequest = new IdentityAssertionCreationRequest(
				user.getUid()[0], null, xuaServerConfiguration.getIssue_uri(),
				200,
				new String[] { "http://ihe.connecthaton.XUA/X-ServiceProvider-IHE-Connectathon" },
				"urn:oasis:names:tc:SAML:2.0:ac:classes:Password", request
						.getUserName(), user.getLoginRole(), null, user
						.getLoginOrganisation().getOrganisationName(), user
						.getLoginOrganisation().getOid(), null, null,
				"TREATMENT", xuaServerConfiguration.getIssuer_certificate(),
				xuaServerConfiguration.getIssuer_signing_key(), null);
		IdentityAssertionCreationResponse assertionResponse = createIdentityAssertion(assertionRequest);
		String base64Assertion = assertionResponse.getBase64Assertion();

		SOAPMessage elgaIssueResponse = null;
		try {
			// The elgaHCP-mapping.xml file supplies the service URL and maps the login role to the
			// claim value sent to the service; it is read once for each of the two lookups.
			elgaIssueResponse = issueElgaAssertion(getServiceURL(t),
					base64Assertion, getRole(user.getLoginRole(), t), t);
			// The single assertion from the service response is assigned through the public
			// operation, which parses it like any identity assertion.
			IdentityAssertionAssignRequest assignRequest = new IdentityAssertionAssignRequest(
					createBase64ELGAAssertion(elgaIssueResponse));
			return assignIdentityAssertionToLoggedInUser(assignRequest);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(),
					e.getClass().getSimpleName()), e);
		}

	}

	/**
	 * Reads the HCP service URL from the mapping file, which must contain exactly one hcpService
	 * element; zero or several fail.
	 */
	private String getServiceURL(Transaction t) throws Exception {
		Document elgaMapping = getElgaMapping(t);
		if (elgaMapping == null) {
			throw new Exception(
					"ELGA Identity Assertion requested, but no 'elgaHCP-mapping.xml' can be found in jboss configuration");
		}
		String url = null;
		NodeList nl = elgaMapping.getElementsByTagName("hcpService");
		if (nl != null) {
			if (nl.getLength() == 1) {
				url = ((Element) nl.item(0)).getAttribute("url");
			} else {
				throw new Exception(
						"ELGA Identity Assertion: 0 ore more than 1 hcpService found");
			}
		}
		if (url == null) {
			throw new Exception("ELGA Identity Assertion: hcpService url is empty");
		}
		return url;
	}

	/**
	 * Maps a role name to its claim value using the role elements of the mapping file; if several
	 * elements share the name, the last one wins, and no match fails.
	 */
	private String getRole(String role, Transaction t) throws Exception {
		Document elgaMapping = getElgaMapping(t);
		if (elgaMapping == null) {
			throw new Exception(
					"ELGA Identity Assertion requested, but no 'elgaHCP-mapping.xml' can be found in jboss configuration");
		}
		String claimValue = null;
		NodeList nl = elgaMapping.getElementsByTagName("role");
		if (nl != null) {
			for (int i = 0; i < nl.getLength(); i++) {
				String roleName = ((Element) nl.item(i)).getAttribute("roleName");
				if (roleName != null && roleName.equals(role)) {
					claimValue = ((Element) nl.item(i)).getAttribute("claimValue");
				}
			}
		}
		if (claimValue == null) {
			throw new Exception("ELGA Identity Assertion: found no mapping for role " + role);
		}
		return claimValue;
	}

	/**
	 * Loads elgaHCP-mapping.xml from the JBoss configuration directory URI; a missing directory or
	 * any read or parse failure returns null, and only the read failure is logged as an error.
	 */
	private Document getElgaMapping(Transaction t) {
		InputStream in = null;
		String jboss = JBossConfigDir.getJBossConfigDirURIString();
		if (jboss == null) {
			return null;
		}
		try {
			in = (new URL(jboss + "/elgaHCP-mapping.xml")).openStream();
			Document mapping = (new XmlReader()).read(in);
			t.addInfo("Read elgaHCP-mapping.xml from JBoss " + jboss);
			return mapping;
		} catch (Exception e) {
			t.addError("No elgaHCP-mapping.xml on JBoss " + jboss);
			return null;
		}
	}

	/**
	 * Sends a WS-Trust issue request for an HCP assertion that asks for the given role as claim,
	 * authenticated with every SAML assertion found in the locally created assertion, and returns
	 * the SOAP reply.
	 */
	private SOAPMessage issueElgaAssertion(String serviceURL,
			String base64Assertion, String role, Transaction t) throws Exception {

		byte[] bytes = Base64.decode(base64Assertion);
		Document assertion = (new XmlReader()).read(bytes);
		// All SAML Assertion elements in the decoded document are collected, so nested ones are
		// included as well; none fails.
		NodeList nl = assertion.getElementsByTagNameNS(
				"urn:oasis:names:tc:SAML:2.0:assertion", "Assertion");
		if (nl == null) {
			throw new Exception("SAMLResponse contains no assertion");
		}
		if (nl.getLength() == 0) {
			throw new Exception("SAMLResponse contains no assertion");
		}

		int length = nl.getLength();
		Element[] assertions = new Element[length];
		for (int i = 0; i < length; i++) {
			assertions[i] = (Element) nl.item(i);
		}

		DocumentBuilderFactory documentFactory = DocumentBuilderFactoryImpl
				.newInstance();
		documentFactory.setNamespaceAware(true);

		// The request body is a namespace-aware RequestSecurityToken document built from scratch.
		Document RequestSecurityToken = documentFactory.newDocumentBuilder()
				.getDOMImplementation().createDocument(
						"http://docs.oasis-open.org/ws-sx/ws-trust/200512",
						"wst:RequestSecurityToken", null);
		Element root = RequestSecurityToken.getDocumentElement();

		Element TokenType = RequestSecurityToken.createElementNS(
				"http://docs.oasis-open.org/ws-sx/ws-trust/200512",
				"wst:TokenType");
		TokenType.setTextContent("urn:elga:bes:2013:HCP:assertion");

		Element RequestType = RequestSecurityToken.createElementNS(
				"http://docs.oasis-open.org/ws-sx/ws-trust/200512",
				"wst:RequestType");
		RequestType
				.setTextContent("http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue");

		Element Claims = RequestSecurityToken.createElementNS(
				"http://docs.oasis-open.org/ws-sx/ws-trust/200512",
				"wst:Claims");
		Claims.setAttribute("Dialect", "urn:tiani-spirit:bes:2013:claims");

		Element ClaimType = RequestSecurityToken.createElementNS(
				"urn:tiani-spirit:ts", "ts:ClaimType");
		ClaimType.setAttribute("DataType",
				"http://www.w3.org/2001/XMLSchema#anyURI");
		ClaimType.setAttribute("name",
				"urn:tiani-spirit:bes:2013:claims:requested-role");

		Element ClaimValue = RequestSecurityToken.createElementNS(
				"urn:tiani-spirit:ts", "ts:ClaimValue");
		ClaimValue.setTextContent(role);

		// Resulting structure: the root holds TokenType, RequestType and Claims in that order, and
		// Claims holds ClaimType, which holds the ClaimValue carrying the mapped role.
		root.appendChild(TokenType);
		root.appendChild(RequestType);
		root.appendChild(Claims);
		Claims.appendChild(ClaimType);
		ClaimType.appendChild(ClaimValue);

		// The collected assertions go into the security endpoint used by SoapMessageCreator, over
		// SOAP 1.2 with the WS-Trust issue action.
		SoapSecurityEndpoint endpoint = new SoapSecurityEndpoint(serviceURL,
				"SOAP 1.2 Protocol", assertions);
		SoapParameter soapParameter = new SoapParameter(endpoint,
				"http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue");
		SoapMessageCreator soapCreator = new SoapMessageCreator();
		SOAPMessage elgaIssueRequest = soapCreator.createSoap(soapParameter,
				RequestSecurityToken);

		SoapClient soapClient = new SoapClient();
		// The target URL comes from getSecureUrl, which sets up the secured connection when the
		// endpoint uses https.
		return soapClient.request(elgaIssueRequest,
				getSecureUrl(endpoint.getEndpoint(), t));
	}

	/**
	 * Extracts the single SAML assertion from the SOAP body, serialises it without indentation and
	 * base64-encodes it; zero or several assertions fail.
	 */
	private String createBase64ELGAAssertion(SOAPMessage elgaIssueResponse)
			throws Exception {
		SOAPBody soapBody = elgaIssueResponse.getSOAPBody();
		NodeList nl = soapBody.getElementsByTagNameNS(
				"urn:oasis:names:tc:SAML:2.0:assertion", "Assertion");
		if (nl == null) {
			throw new Exception("Response contains no Assertion!");
		}
		if (nl.getLength() == 0) {
			throw new Exception("Response contains no Assertion!");
		}
		if (nl.getLength() != 1) {
			throw new Exception("Response contains more than one Assertion!");
		}
		OutputFormat format = new OutputFormat();
		format.setIndenting(false);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new XmlSerializer().serialize((Element) nl.item(0), baos, format);
		return Base64.encode(baos.toByteArray());
	}

	/**
	 * A null endpoint fails; an endpoint starting with lowercase "https" is resolved to its WSE
	 * settings and a URL from URLConnectionSetup; anything else is returned as a plain URL.
	 */
	private URL getSecureUrl(String endpoint, Transaction t) throws Exception {
		if (endpoint == null) {
			throw new Exception("KBS endpoint is null!");
		}
		if (endpoint.startsWith("https")) {
			t
					.addInfo("JalriRoPluginHandler:loginHCP certificate setup");
			WSE wse = EhrApplication.getInstance()
					.wse4UrlOrKey(endpoint, new ArchiveLogMessage(
							new STLSoapSysOut()));
			t.addInfo("JalriRoPluginHandler:loginHCP isSecure "
					+ wse.isSecure());
			return (new URLConnectionSetup()).setup(wse, new STLSysOut(), null);
		}
		return new URL(endpoint);
	}
}
