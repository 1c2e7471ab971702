/*
 * Declares the user-management contract the plugin offers to callers. It covers creating and
 * changing users, listing them by various criteria, looking one up, and setting per-user display
 * preferences. Every operation takes a single request object and reports failure through
 * EhrException. Single-user operations return one response, list operations return a
 * multi-response, and removal and the theme-and-language update return nothing.
 */
package com.lanbelor.user.plugin.access;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.user.plugin.request.SpiritThemeLanguageRequest;
import com.lanbelor.user.plugin.request.SpiritUserRequest;
import com.lanbelor.user.plugin.response.SpiritUserMultiResponse;
import com.lanbelor.user.plugin.response.SpiritUserResponse;

public interface SelneRioAccess extends EhrBasePluginAccess {

	SpiritUserResponse saveUser(SpiritUserRequest request) throws EhrException;

	SpiritUserResponse changePassword(SpiritUserRequest requestModification) throws EhrException;

	void removeUser(SpiritUserRequest request) throws EhrException;

	SpiritUserMultiResponse getUserList(SpiritUserRequest request)
			throws EhrException;
	
	SpiritUserMultiResponse getUsersRelatedToOrganization(SpiritUserRequest request) throws EhrException;

	SpiritUserMultiResponse getRolesRelatedToOrganization(SpiritUserRequest request) throws EhrException;
	
	SpiritUserResponse getUserForUid(SpiritUserRequest request)
			throws EhrException;

	/**
	 * Same request type as the uid lookup; which field of the request is read depends on the
	 * implementation.
	 */
	SpiritUserResponse getUserForDN(SpiritUserRequest request)
	        throws EhrException;

	void setUserThemeAndLanguage(SpiritThemeLanguageRequest request)
	        throws EhrException;
}
