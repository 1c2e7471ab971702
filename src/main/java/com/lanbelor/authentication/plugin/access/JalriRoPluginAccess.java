/*
 * Declares the authentication operations a plugin exposes. They cover logging users in and out
 * through several request types, reading or waiting for the logged-in user, and creating identity
 * and treatment assertions and attaching them to that user. It extends EhrBasePluginAccess, and
 * every operation reports failure by throwing EhrException. Most operations return a
 * SpiritUserResponse for the resulting user, while the creation methods return their own response
 * types.
 */
package com.lanbelor.authentication.plugin.access;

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
import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.user.plugin.request.SpiritUserRequest;
import com.lanbelor.user.plugin.response.SpiritUserResponse;
import com.tmed.archive.log.transaction.Transaction;

/**
 * Spirit plugin interface
 */
public interface JalriRoPluginAccess extends EhrBasePluginAccess
{
	SpiritUserResponse waitForLoggedInUser(AuthenticationRequest request) throws EhrException;

	SpiritUserResponse autoLogin() throws EhrException;

	SpiritUserResponse getLoggedInUser() throws EhrException;

	/**
	 * Returns an AuthenticationResponse rather than a user, so building an authentication request
	 * is kept apart from the calls that yield a SpiritUserResponse.
	 */
	AuthenticationResponse createAuthenticationRequest(AuthenticationCreationRequest request) throws EhrException;

	IdentityAssertionCreationResponse createIdentityAssertion(IdentityAssertionCreationRequest request) throws EhrException;
	
	SpiritUserResponse loginIdentityAssertion(IdentityAssertionLoginRequest request) throws EhrException;

	/**
	 * Same operation as the overload above, with a Transaction passed in by the caller.
	 */
	SpiritUserResponse loginIdentityAssertion(IdentityAssertionLoginRequest request, Transaction trans) throws EhrException;
	
	/**
	 * The assign methods return a SpiritUserResponse, unlike the createIdentityAssertion and
	 * createTreatmentAssertion calls, which return creation responses.
	 */
	SpiritUserResponse assignIdentityAssertionToLoggedInUser(IdentityAssertionAssignRequest request) throws EhrException;

	TreatmentAssertionCreationResponse createTreatmentAssertion(TreatmentAssertionCreationRequest request)
			throws EhrException;

	SpiritUserResponse assignTreatmentAssertionToLoggedInUser(TreatmentAssertionAssignRequest request)
			throws EhrException;

	SpiritUserResponse initUserWithXUAAssertion(NiAssertionRequest xuaAssertionRequest) throws EhrException;

	SpiritUserResponse initUserWithNameRoleOrg(NiUserRequest niUserRequest) throws EhrException;

	NiTreatmentAssertionCreationResponse createTRCAssertion(NiTreatmentAssertionCreationRequest niTreatmentAssertionCreationRequest)
			throws EhrException;

	/**
	 * Takes the same NiAssertionRequest type as initUserWithXUAAssertion.
	 */
	SpiritUserResponse setTRCAssertion(NiAssertionRequest trcAssertionRequest) throws EhrException;

	/**
	 * The login variants differ by request type: SpiritUserRequest for login and
	 * loginOrganisationRole, SpiritSimpleLoginRequest for loginUserOrgRole, and
	 * SpiritHCPLoginRequest for loginHCP.
	 */
	SpiritUserResponse login(SpiritUserRequest loginRequest) throws EhrException;

	SpiritUserResponse loginOrganisationRole(SpiritUserRequest loginRequest) throws EhrException;

	/**
	 * Takes no arguments yet still returns a SpiritUserResponse, like the login calls.
	 */
	SpiritUserResponse logout() throws EhrException;

	SpiritUserResponse loginUserOrgRole(SpiritSimpleLoginRequest loginRequest) throws EhrException;

	SpiritUserResponse loginHCP(SpiritHCPLoginRequest loginRequest) throws EhrException;
}
