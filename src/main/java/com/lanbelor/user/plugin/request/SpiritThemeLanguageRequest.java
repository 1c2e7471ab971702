/*
 * Carries a theme, a language and an optional country for the session's user as a serializable
 * request built on EhrRequestBase; all three fields start as null and are set through plain
 * setters.
 */
package com.lanbelor.user.plugin.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * Theme and language (with an optional country) for the session's user.
 */
public class SpiritThemeLanguageRequest extends EhrRequestBase {

	private static final long serialVersionUID = 3126402365413734958L;

	private String theme = null;
	private String language = null;
	private String country = null;

	public SpiritThemeLanguageRequest() {
	}

	/**
	 * Writes one "name: value" line per field under a banner line; a field that was never set
	 * prints as "null", since the getters return the field as it is.
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("*** SpiritThemeLanguageRequest ***\n");
		buffer.append("theme: " + getTheme() + "\n");
		buffer.append("language: " + getLanguage() + "\n");
		buffer.append("country: " + getCountry() + "\n");
		return buffer.toString();
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
