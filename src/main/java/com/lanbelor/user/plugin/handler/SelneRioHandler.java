/*
 * Exposes user-directory operations as named plugin methods: creating, removing and looking up
 * users, changing passwords, listing users and organisation roles, and updating the session user's
 * theme and locale. Each public method hands its request to an executor field built from this
 * handler and a method name. That executor's exec override calls the matching protected overload
 * with a Transaction, and the protected overload does the work. The overloads validate the
 * request, use a fresh UserManager or OrganisationManager, and convert entities with the shared
 * DTO mappers. Any exception from the directory work is rethrown as an EhrException whose code
 * carries the original class name and simple name.
 */
package com.lanbelor.user.plugin.handler;

import com.lanbelor.ehr.base.groups.session.EhrBaseGroupHandler_Session;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionNoRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.organisation.dto.SpiritOrganisationClientDtoMapper;
import com.lanbelor.organisation.manager.OrganisationManager;
import com.lanbelor.user.dataobject.SpiritUser;
import com.lanbelor.user.dto.SpiritUserClientDtoMapper;
import com.lanbelor.user.exception.WrongUserException;
import com.lanbelor.user.listener.EhrBaseUserImpl;
import com.lanbelor.user.manager.UserManager;
import com.lanbelor.user.plugin.SelneRioConfiguration;
import com.lanbelor.user.plugin.request.SpiritThemeLanguageRequest;
import com.lanbelor.user.plugin.request.SpiritUserRequest;
import com.lanbelor.user.plugin.response.SpiritUserMultiResponse;
import com.lanbelor.user.plugin.response.SpiritUserResponse;
import com.tmed.archive.log.transaction.Transaction;
import com.tmed.cldtouser.SpiritOrganisationClientDto;
import com.tmed.cldtouser.SpiritUserClientDto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

/**
 * Plugin handler typed on SelneRioConfiguration. Every operation follows the same three-part
 * pattern: a public entry method, a private executor field, and a protected overload that takes a
 * Transaction.
 */
public class SelneRioHandler extends EhrBasePluginHandler<SelneRioConfiguration> {

	/**
	 * Returned by getHandlerName below.
	 */
	public static final String HANDLER_NAME = "SelneRioHandler";

	/**
	 * Method names bound into the executor fields. The organisation-related listings and
	 * setUserThemeAndLanguage pass string literals instead.
	 */
	public static final String METHOD_SAVE_USER = "saveUser";
	public static final String METHOD_CHANGE_PASSWORD = "changePassword";
	public static final String METHOD_REMOVE_USER = "removeUser";
	public static final String METHOD_USER_LIST = "getUserList";
	public static final String METHOD_USER_FOR_UID = "getUserForUid";
	public static final String METHOD_USER_FOR_DN = "getUserForDN";

	/**
	 * Shared by all user operations to convert between SpiritUserClientDto and SpiritUser in both
	 * directions. It is declared before the executor fields, so it is already set when their
	 * initialisers run.
	 */
	private SpiritUserClientDtoMapper mapper = new SpiritUserClientDtoMapper();
	/**
	 * Used only by saveUser, to build an Organization from the home organisation DTO when none
	 * exists for its OID.
	 */
	private SpiritOrganisationClientDtoMapper organisation_mapper = new SpiritOrganisationClientDtoMapper();

	@Override
	protected String getHandlerName() {
		return HANDLER_NAME;
	}

	/**
	 * Passes the request to the saveUser executor with a null second argument and casts the
	 * untyped result back to SpiritUserResponse.
	 */
	public SpiritUserResponse saveUser(SpiritUserRequest request) throws EhrException {
		return (SpiritUserResponse) saveUser.execBase(request, null);
	}

	/**
	 * Executor bound to this handler and METHOD_SAVE_USER. Its exec override forwards to the
	 * protected overload, which receives the Transaction.
	 */
	private SHandlerExecRspRq<SpiritUserResponse, SpiritUserRequest> saveUser = new SHandlerExecRspRq<SpiritUserResponse, SpiritUserRequest>(this, METHOD_SAVE_USER) {
		@Override
		protected SpiritUserResponse exec(SpiritUserRequest request, Transaction t) throws EhrException {
			return saveUser(request, t);
		}
	};

	/**
	 * Checks run before the try block, so a validation failure keeps its own
	 * IllegalArgumentException code and message instead of being rewrapped.
	 */
	protected SpiritUserResponse saveUser(SpiritUserRequest request, Transaction t) throws EhrException {
		t.addInfo("SelneRioHandler:saveUser");

		// mandatory checks
		if (request.getUser() == null) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User is null!");
		}

		// Uid, password and surname are arrays, and an empty array fails the check. Common name is
		// checked for null only.
		if (request.getUser().getUid().length == 0) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User has no uid!");
		}

		if (request.getUser().getUserPassword().length == 0) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User has no password!");
		}

		if (request.getUser().getSurname().length == 0) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User has no surname (sn)!");
		}

		if (request.getUser().getCommomName() == null) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User has no common name (cn)!");
		}

		// Stays null until addUser returns. The response is built from the stored user, not from
		// the request DTO.
		SpiritUser added_user = null;
		try {

			UserManager um = new UserManager();

			// set the external organisation for the user
			SpiritOrganisationClientDto homeOrganisation = request.getUser().getHomeOrganisation();
			// The home organisation is optional. A non-null DN is used as the root directly. The
			// OID is consulted only when the DN is null.
			if (homeOrganisation != null) {
				if (homeOrganisation.getOrganisationDN() != null) {
					um.setOrganizationRoot(homeOrganisation.getOrganisationDN());
				} else if (homeOrganisation.getOid() != null) {
					OrganisationManager om = new OrganisationManager();
					// If no organisation exists for the OID, one is created from the DTO first.
					// Either way, the user ends up under that organisation's DN.
					Organization org = om.getOrganisationForOID(homeOrganisation.getOid());
					if (org == null) {
						// add only if not already existing
						org = om.addOrganisation(organisation_mapper.fromDto(homeOrganisation), false);
					}

					um.setOrganizationRoot(org.getDN());

				}
			}
			// Reads the organisation root back from the LDAP connection, after any override above,
			// and reduces it to a plain name through the node for that RDN.
			String root_name = um.getNameFromNode(um.getNodeFromRDN(um.getLdapConnection().getOrganizationRoot()));
			SpiritUserClientDto user = request.getUser();
			// A user sent with a null or empty organisation array gets the root name as its only
			// organisation. This modifies the DTO inside the request itself, and that same object
			// is mapped on the next step.
			if (user.getOrganisation() == null || user.getOrganisation().length == 0) {
				user.setOrganisation(new String[] { root_name });
			}
			added_user = um.addUser(mapper.fromDto(user), false);

		} catch (Exception e) {
			e.printStackTrace();
			// For example, a NamingException thrown during the add becomes an EhrException with
			// code pair javax.naming.NamingException and NamingException, and the original
			// exception is handed to it.
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}

		return new SpiritUserResponse(mapper.toDto(added_user));
	}

	/**
	 * Same delegation pattern as saveUser, through the changePassword executor.
	 */
	public SpiritUserResponse changePassword(SpiritUserRequest request) throws EhrException {
		return (SpiritUserResponse) changePassword.execBase(request, null);
	}

	/**
	 * Unlike most executors here, this one wraps the handler in an SExecPlanSessionNoRqValidation
	 * before binding the method name. The getUserForUid executor is built the same way.
	 */
	private SHandlerExecRspRq<SpiritUserResponse, SpiritUserRequest> changePassword = new SHandlerExecRspRq<SpiritUserResponse, SpiritUserRequest>(new SExecPlanSessionNoRqValidation(
			this, METHOD_CHANGE_PASSWORD)) {
		@Override
		protected SpiritUserResponse exec(SpiritUserRequest request, Transaction t) throws EhrException {
			return changePassword(request, t);
		}
	};

	/**
	 * Checks both halves of the request. The old user must carry a uid and the current password.
	 * The modification must carry the new password.
	 */
	protected SpiritUserResponse changePassword(SpiritUserRequest requestModification, Transaction t) throws EhrException {
		t.addInfo("SelneRioHandler:changePassword");

		// mandatory checks
		if (requestModification.getUser() == null) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "Old user is null!");
		}

		if (requestModification.getUser().getUid().length == 0) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "Old user has no uid!");
		}

		if (requestModification.getUser().getUserPassword().length == 0) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "Old user has no password!");
		}

		if (requestModification.getUserModification() == null) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "New user is null!");
		}

		if (requestModification.getUserModification().getUserPassword().length == 0) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "New user has no password!");
		}
		UserManager um = new UserManager();
		SpiritUser changed_user = null;
		try {

			// Only the first element of each array is used. With uid {"a","b"}, the change targets
			// "a" and ignores "b"; the same applies to both password arrays.
			changed_user = um.changePassword(requestModification.getUser().getUid()[0], requestModification.getUser().getUserPassword()[0],
					requestModification.getUserModification().getUserPassword()[0]);

		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}

		// Returns the user as the manager hands it back after the change, not the request DTO.
		return new SpiritUserResponse(mapper.toDto(changed_user));
	}

	public SpiritUserResponse removeUser(SpiritUserRequest request) throws EhrException {
		return (SpiritUserResponse) removeUser.execBase(request, null);
	}

	private SHandlerExecRspRq<SpiritUserResponse, SpiritUserRequest> removeUser = new SHandlerExecRspRq<SpiritUserResponse, SpiritUserRequest>(this, METHOD_REMOVE_USER) {
		@Override
		protected SpiritUserResponse exec(SpiritUserRequest request, Transaction t) throws EhrException {
			return removeUser(request, t);
		}
	};

	/**
	 * Logs the full request at fine level before any checks run.
	 */
	protected SpiritUserResponse removeUser(SpiritUserRequest request, Transaction t) throws EhrException {
		t.addInfo("SelneRioHandler:removeUser");
		t.addFine("request:\n" + request);

		// mandatory checks
		if (request.getUser() == null) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User is null!");
		}

		try {

			UserManager um = new UserManager();

			// Only a null user is rejected here. The mapped entity goes to removeUser as is, with
			// no uid or DN check in this method.
			um.removeUser(mapper.fromDto(request.getUser()));

		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}

		// Echoes the request's own DTO back, rather than a re-read of the removed entry.
		return new SpiritUserResponse(request.getUser());
	}

	public SpiritUserMultiResponse getUserList(SpiritUserRequest request) throws EhrException {
		return (SpiritUserMultiResponse) getUserList.execBase(request, null);
	}

	private SHandlerExecRspRq<SpiritUserMultiResponse, SpiritUserRequest> getUserList = new SHandlerExecRspRq<SpiritUserMultiResponse, SpiritUserRequest>(this, METHOD_USER_LIST) {
		@Override
		protected SpiritUserMultiResponse exec(SpiritUserRequest request, Transaction t) throws EhrException {
			return getUserList(request, t);
		}
	};

	/**
	 * With a user in the request, the listing is scoped by that user's login organisation. With no
	 * user, the else branch requests all users through getUserList(true, true).
	 */
	protected SpiritUserMultiResponse getUserList(SpiritUserRequest request, Transaction t) throws EhrException {
		t.addInfo("SelneRioHandler:getUserList");
		t.addFine("request:\n" + request);

		SpiritUserClientDto dtos[] = null;
		try {
			UserManager um = new UserManager();
			SpiritUser users[] = null;

			if (request.getUser() != null) {
				SpiritOrganisationClientDto loginOrganisation = request.getUser().getLoginOrganisation();

				if (loginOrganisation != null) {

					// A DN takes precedence over a name. A name that resolves to no organisation
					// leaves the manager's root untouched, so getUserList then runs against
					// whatever root the manager starts with.
					if (loginOrganisation.getOrganisationDN() != null) {
						// set the login organisation
						um.setOrganizationRoot(loginOrganisation.getOrganisationDN());
					} else if (loginOrganisation.getOrganisationName() != null) {
						// try to resolve organisation for name
						OrganisationManager om = new OrganisationManager();
						Organization organisation = om.getOrganisationForName(loginOrganisation.getOrganisationName());
						if (organisation != null) {
							um.setOrganizationRoot(organisation.getDN());
						}
					}
				}
				// Reached whether or not a login organisation was given. A user with a null login
				// organisation is listed without any root change.
				users = um.getUserList();
			} else {
				// the caller wants all users
				users = um.getUserList(true, true);
			}

			// The result array matches users one to one. Each entry is mapped and then stripped by
			// removeBinaryData before it is stored, so listings carry no photo or certificate
			// content.
			dtos = new SpiritUserClientDto[users.length];
			for (int i = 0; i < users.length; i++) {
				SpiritUserClientDto dto = mapper.toDto(users[i]);
				dto = removeBinaryData(dto);
				dtos[i] = dto;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}
		return new SpiritUserMultiResponse(dtos);
	}

	public SpiritUserMultiResponse getUsersRelatedToOrganization(SpiritUserRequest request) throws EhrException {
		return (SpiritUserMultiResponse) getUsersRelatedToOrganization.execBase(request, null);
	}

	private SHandlerExecRspRq<SpiritUserMultiResponse, SpiritUserRequest> getUsersRelatedToOrganization = new SHandlerExecRspRq<SpiritUserMultiResponse, SpiritUserRequest>(this,
			"getUsersRelatedToOrganization") {
		@Override
		protected SpiritUserMultiResponse exec(SpiritUserRequest request, Transaction t) throws EhrException {
			return getUsersRelatedToOrganization(request, t);
		}
	};

	/**
	 * Requires both a user and its login organisation. Users are listed by the organisation's
	 * name, not its DN.
	 */
	protected SpiritUserMultiResponse getUsersRelatedToOrganization(SpiritUserRequest request, Transaction t) throws EhrException {
		t.addInfo("SelneRioHandler:getUsersRelatedToOrganization");
		t.addFine("request:\n" + request);

		SpiritUserClientDto dtos[] = null;
		try {

			SpiritUser users[] = null;

			// This check and the next sit inside the try block, unlike the checks in saveUser.
			if (request.getUser() == null) {
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User is null!");
			}

			SpiritOrganisationClientDto loginOrganisation = request.getUser().getLoginOrganisation();

			if (loginOrganisation == null) {
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "LoginOrganization of the User is null!");
			}
			UserManager um = new UserManager();

			// Passes the request's return attributes through unchanged. The organisation name
			// itself may still be null, because only the login organisation object is checked.
			users = um.getUserListForOrganisation(loginOrganisation.getOrganisationName(), request.getReturnAttributes());

			// Same mapping and stripping loop as in getUserList.
			dtos = new SpiritUserClientDto[users.length];
			for (int i = 0; i < users.length; i++) {
				SpiritUserClientDto dto = mapper.toDto(users[i]);
				dto = removeBinaryData(dto);
				dtos[i] = dto;
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}
		return new SpiritUserMultiResponse(dtos);
	}

	/**
	 * Mutates and returns the same DTO instance. It clears the photo and the PKCS12 and S/MIME
	 * certificates outright.
	 */
	private SpiritUserClientDto removeBinaryData(SpiritUserClientDto user) {
		user.setJpegPhoto(null);
		// A non-empty certificate list is replaced by a list holding one zero-length byte array.
		// For example, three certificates become a single empty entry, so callers can still see
		// that a certificate existed without receiving it. A null or empty list is left as is.
		if (user.getUserCertificate() != null && user.getUserCertificate().size() != 0) {
			ArrayList<byte[]> dummy = new ArrayList<byte[]>();
			dummy.add(new byte[] {});
			user.setUserCertificate(dummy);
		}
		user.setUserPKCS12Certificate(null);
		user.setUserSMIMECertificate(null);
		return user;
	}

	public SpiritUserMultiResponse getRolesRelatedToOrganization(SpiritUserRequest request) throws EhrException {
		return (SpiritUserMultiResponse) getRolesRelatedToOrganization.execBase(request, null);
	}

	private SHandlerExecRspRq<SpiritUserMultiResponse, SpiritUserRequest> getRolesRelatedToOrganization = new SHandlerExecRspRq<SpiritUserMultiResponse, SpiritUserRequest>(this,
			"getRolesRelatedToOrganization") {
		@Override
		protected SpiritUserMultiResponse exec(SpiritUserRequest request, Transaction t) throws EhrException {
			return getRolesRelatedToOrganization(request, t);
		}
	};

	/**
	 * Builds one DTO per role name. Each DTO carries only its loginRole, so callers read roles
	 * from that field.
	 */
	protected SpiritUserMultiResponse getRolesRelatedToOrganization(SpiritUserRequest request, Transaction t) throws EhrException {
		t.addInfo("SelneRioHandler:getRolesRelatedToOrganization");
		t.addFine("request:\n" + request);

		List<SpiritUserClientDto> dtoRoles = new ArrayList<SpiritUserClientDto>();
		try {

			List<String> roles = null;

			if (request.getUser() == null) {
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User is null!");
			}

			SpiritOrganisationClientDto loginOrganisation = request.getUser().getLoginOrganisation();

			if (loginOrganisation == null) {
				throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "LoginOrganization of the User is null!");
			}
			OrganisationManager om = new OrganisationManager();

			// Roles are looked up by the login organisation's DN together with the login
			// application. The DN itself is not checked for null.
			roles = om.getOrganisationRoleList(request.getUser().getLoginOrganisation().getOrganisationDN(), request.getUser().getLoginApplication());

			// An organisation with no roles yields an empty array, not null, because dtoRoles
			// starts as an empty list.
			for (String role : roles) {
				SpiritUserClientDto dto = new SpiritUserClientDto();
				dto.setLoginRole(role);
				dtoRoles.add(dto);
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}
		return new SpiritUserMultiResponse(dtoRoles.toArray(new SpiritUserClientDto[0]));
	}

	public SpiritUserResponse getUserForUid(SpiritUserRequest request) throws EhrException {
		return (SpiritUserResponse) getUserForUid.execBase(request, null);
	}

	private SHandlerExecRspRq<SpiritUserResponse, SpiritUserRequest> getUserForUid = new SHandlerExecRspRq<SpiritUserResponse, SpiritUserRequest>(new SExecPlanSessionNoRqValidation(
			this, METHOD_USER_FOR_UID)) {
		@Override
		protected SpiritUserResponse exec(SpiritUserRequest request, Transaction t) throws EhrException {
			return getUserForUid(request, t);
		}
	};

	/**
	 * Rejects a null user or an empty uid array, then looks up by the first uid only.
	 */
	protected SpiritUserResponse getUserForUid(SpiritUserRequest request, Transaction t) throws EhrException {
		t.addInfo("SelneRioHandler:getUserForUid");
		t.addFine("request:\n" + request);

		// mandatory checks
		if (request.getUser() == null) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User is null!");
		}

		if (request.getUser().getUid().length == 0) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User has no uid!");
		}

		SpiritUser user = null;
		try {

			// Calls the private String overload below. Its checked exceptions are wrapped by the
			// catch like any other.
			user = getUserForUid(request.getUser().getUid()[0]);

		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}

		return new SpiritUserResponse(mapper.toDto(user));
	}

	/**
	 * Uses a fresh UserManager for the lookup, with no organisation root set.
	 */
	private SpiritUser getUserForUid(String uid) throws WrongUserException, NamingException, IOException {
		UserManager um = new UserManager();
		return um.getUserForUID(uid);
	}

	public SpiritUserResponse getUserForDN(SpiritUserRequest request) throws EhrException {
		return (SpiritUserResponse) getUserForDN.execBase(request, null);
	}

	private SHandlerExecRspRq<SpiritUserResponse, SpiritUserRequest> getUserForDN = new SHandlerExecRspRq<SpiritUserResponse, SpiritUserRequest>(this, METHOD_USER_FOR_DN) {
		@Override
		protected SpiritUserResponse exec(SpiritUserRequest request, Transaction t) throws EhrException {
			return getUserForDN(request, t);
		}
	};

	/**
	 * Looks up by distinguished name instead of uid. The DN is checked for null only.
	 */
	protected SpiritUserResponse getUserForDN(SpiritUserRequest request, Transaction t) throws EhrException {
		t.addInfo("SelneRioHandler:getUserForDN");
		t.addFine("request:\n" + request);

		// mandatory checks
		if (request.getUser() == null) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User is null!");
		}

		if (request.getUser().getUserDN() == null) {
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", "IllegalArgumentException"), "User has no dn!");
		}

		UserManager um = new UserManager();
		SpiritUser user = null;
		try {

			// The UserManager is created outside the try block, so only the lookup itself is
			// wrapped into an EhrException.
			user = um.getUserForDN(request.getUser().getUserDN());

		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}

		return new SpiritUserResponse(mapper.toDto(user));
	}

	public void setUserThemeAndLanguage(SpiritThemeLanguageRequest request) throws EhrException {
		setUserThemeAndLanguage.execBase(request, null);
	}

	private SHandlerExecRq<SpiritThemeLanguageRequest> setUserThemeAndLanguage = new SHandlerExecRq<SpiritThemeLanguageRequest>(this, "setUserThemeAndLanguage") {
		@Override
		protected void exec(SpiritThemeLanguageRequest request, Transaction t) throws EhrException {
			setUserThemeAndLanguage(request, t);
		}
	};

	/**
	 * Works on the session's user rather than on any user named in the request, so it needs no uid
	 * or DN.
	 */
	protected void setUserThemeAndLanguage(SpiritThemeLanguageRequest request, Transaction t) throws EhrException {
		t.addInfo("SelneRioHandler:setUserThemeAndLanguage");
		t.addFine("request:\n" + request);

		// Without a session user the call ends quietly with an info entry and no exception, so
		// callers see success.
		if (getSession().getUsr() == null) {
			// no session user, do nothing
			t.addInfo("Session has no user, do nothing");
			return;
		}
		// The session user must be an EhrBaseUserImpl for this cast to succeed.
		EhrBaseUserImpl sessionUser = (EhrBaseUserImpl) getSession().getUsr();

		// set site user properties
		sessionUser.setTheme(request.getTheme());
		// Theme and locale are changed on the session user before the broadcast. If broadcasting
		// fails, the local change stays in place and the exception is rethrown.
		sessionUser.setLocale(request.getLanguage(), request.getCountry());

		// Assumes the application's group member handler is an EhrBaseGroupHandler_Session. The
		// whole session and the updated user are sent so other cluster instances see the new
		// settings.
		try {
			// broadcast user information to cluster instances
			((EhrBaseGroupHandler_Session) EhrApplication.getInstance().getGroupMember().getHandler()).broadcastSession(getSession(), sessionUser);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}

	}
}
