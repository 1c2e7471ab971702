/*
 * Wraps a SpiritUser for the EHR base layer and passes most identity queries straight to it, while
 * keeping session state of its own: locale, theme, application name and an LDAP connection.
 * Assertions come from the user as DOM elements. getAllAssertions joins the identity,
 * treatment-relationship and optional purpose-of-transaction (PoT) assertions. PoT assertions are
 * cached per PoT string in poTStore and reissued once their dates fail the check. isUserValid
 * reads NotOnOrAfter from the identity assertion and keeps it in notOnOrAfter for later calls.
 * getUserDto produces the bytes that EhrBaseUserSetterImpl turns back into a user.
 */
package com.lanbelor.user.listener;

import com.lanbelor.ehr.base.config.EhrApplicationCfg;
import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.transfer.base.PurposeOfTransaction;
import com.lanbelor.ldap.connection.module.LdapConnection;
import com.lanbelor.organisation.dataobject.ExtendedOrganisation;
import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.issuer.epsos.PoTAssertion;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.lanbelor.saml.validators.DefaultSAMLAssertionValidator;
import com.lanbelor.saml.validators.SamlValidationException;
import com.lanbelor.user.dataobject.SpiritUser;
import com.lanbelor.user.dto.SpiritUserClientDtoMapper;
import com.lanbelor.xua.configuration.server.ServerXUAConfiguration;
import com.tmed.archive.log.ArchiveLogMessage;
import com.tmed.archive.log.transaction.Transaction;
import com.tmed.log.base.Action;
import com.tmed.nongwtcompliantdtoserialization.DtoBytealizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.joda.time.format.ISODateTimeFormat;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Subject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EhrBaseUserImpl implements EhrBaseUser {
	private static Logger logger = Logger.getLogger(EhrBaseUserImpl.class);
	private Locale locale = null;
	private String theme = null;
	private String application_name = null;
	private SpiritUser user = null;
	private LdapConnection ldap_connection = null;
	/**
	 * Cache of issued PoT assertions keyed by PurposeOfTransaction.toString(); an entry is
	 * replaced only when it fails the date check in getPOTAssertion.
	 */
	private ConcurrentHashMap<String, Element> poTStore = new ConcurrentHashMap<String, Element>();
	/**
	 * Identity assertion expiry in epoch milliseconds. Zero means it is not yet read or could not
	 * be parsed, so isUserValid tries again on each call and treats the user as valid meanwhile.
	 */
	private long notOnOrAfter = 0;

	public void setApplicationName(String application_name){
		this.application_name = application_name;
	}
	
	public String getApplicationName(){
		return application_name;
	}

	public EhrBaseUserImpl(SpiritUser user) {
		this.user = user;
	}

	public void setSpiritUser(SpiritUser user) {
		this.user = user;
	}

	public SpiritUser getSpiritUser() {
		return user;
	}

	public void setLdapConnection(LdapConnection ldap_connection) {
		this.ldap_connection = ldap_connection;
	}

	public LdapConnection getLdapConnection() {
		return ldap_connection;
	}

	public String getUserDN() {
		return user.getDN();
	}
	
	public byte[][] getJpegPhotoBinary(){
		return user.getJpegPhotoBinary();
	}

	public String getLoginOrganisationDN() {
		return user.getLoginOrganisation().getDN();
	}

	public String getLoginOrganisationName() {
		// Takes the first value of the organisation's o attribute; a null or empty array makes
		// this throw.
		return user.getLoginOrganisation().getO()[0];
	}


	public String getLoginOrganisationOID() {
		return new ExtendedOrganisation(user.getLoginOrganisation()).getOID();
	}

	public String getLoginRole() {
		// The role is looked up for the fixed module name "SpiritEhr".
		return user.getRoleForModule("SpiritEhr");
	}

	@Override
	public Element getIdentityAssertion(){
		// Parser, SAX and IO failures are printed and turned into null, so callers see a missing
		// assertion instead of an exception.
		try {
			return user.getIdentityAssertionAsElement();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public Element getTreatmentRelationshipAssertion(){
		try {
			return user.getTreatmentRelationshipAssertionAsElement();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	public Element getPOTAssertion(PurposeOfTransaction PoT) throws Exception{
		// A PoT assertion is produced only when this config flag is true and a PoT is given;
		// otherwise the method returns null.
		boolean usePoT = EhrApplication.getInstance().getEhrApplicationCfg().
			getBooleanValueFor(EhrApplicationCfg.BOOL_usePoTAssertion);

		logger.debug("getAllAssertions: use usePoT: "+usePoT+", PoT is: "+PoT);
    	if (PoT != null && usePoT){
    		ArchiveLogMessage log = new ArchiveLogMessage(new Action("PoTAssertion"), "handling PoTAssertion", EhrApplication.getApplicationName());

			String potString = PoT.toString();
    		// The lookup uses the PoT's string form, so two PoT objects with equal toString share
    		// one cached assertion.
    		Element potStoreAssertion = poTStore.get(potString);
    		logger.debug("getAllAssertions: found PoTAssertion in PoTStore: "+(potStoreAssertion!=null));
    		Element potAssertion;
			if (potStoreAssertion != null) {
				//check if the assertion is valid
				boolean isPotStoreAssertionValid = _isAssertionValid((Assertion)SAML2Utils.fromElement(potStoreAssertion), log);
				if (isPotStoreAssertionValid){
					potAssertion = potStoreAssertion;
				}else{
					poTStore.remove(potString);
					logger.debug("getAllAssertions: PoTAssertion is NOT VALID -> removed from poTStore");
					potAssertion = _createPoTAssertion(potString, log);
				}
			}else{
				potAssertion = _createPoTAssertion(potString, log);
			}
			log.clearLog();
			return potAssertion;
    	}
    	return null;
	}
	private Element _createPoTAssertion(String potString, ArchiveLogMessage log) throws GeneralSAMLException {
		logger.debug("getAllAssertions: create new PoTAssertion for: "+potString);
		PoTAssertion ass = new PoTAssertion(log);
		ServerXUAConfiguration server_configuration = ServerXUAConfiguration.getInstance();
		// The new assertion is issued from this user's identity assertion (null if that could not
		// be read), with the issuer URI, certificate and signing key from the server XUA
		// configuration.
		Assertion assertion = ass.issue(getIdentityAssertion(), null, server_configuration.getIssue_uri(), 60, potString, server_configuration.getIssuer_certificate(), server_configuration.getIssuer_signing_key());
		Element potAssertionElement = SAML2Utils.toElement(assertion); 
		
		//add potAssertionElement to poTStore
		synchronized (poTStore) {
			poTStore.put(potString, potAssertionElement);
			logger.debug("getAllAssertions: added new PoTAssertion to poTStore");
		}
		return potAssertionElement;
	}

	private boolean _isAssertionValid(Assertion ass, ArchiveLogMessage log) throws GeneralSAMLException {		
		DefaultSAMLAssertionValidator val = new DefaultSAMLAssertionValidator(log);
		try {
			// checkDates signals failure with SamlValidationException, which becomes false; any
			// other GeneralSAMLException propagates to the caller.
			val.checkDates(ass);
			return true;
		} catch (SamlValidationException e) {
			logger.debug("_isAssertionValid: FALSE: "+e.getMessage());
			return false;
		}
	}

	public Element[] getAllAssertions(PurposeOfTransaction PoT) throws Exception{
		Element identityAssertion = getIdentityAssertion();
		Element treatmentAssertion = getTreatmentRelationshipAssertion();
		// The PoT assertion is fetched before the null check below, so one may be issued and
		// cached even when the method then returns null.
		Element potAssertion = getPOTAssertion(PoT);
		// Example: identity present, treatment null, PoT present gives a two-element array
		// [identity, PoT]; only a PoT present gives null.
		if(identityAssertion == null && treatmentAssertion == null){
			return null;
		}
		List<Element> allAss = new ArrayList<Element>();
		if(identityAssertion != null){
			allAss.add(identityAssertion);
			logger.debug("getAllAssertions: got IdentityAssertion");
		}
		if(treatmentAssertion != null){
			allAss.add(treatmentAssertion);
			logger.debug("getAllAssertions: got TreatmentAssertion");
		}
		if(potAssertion != null){
			allAss.add(potAssertion);
			logger.debug("getAllAssertions: got PurposeOfTransactionAssertion");
		}
		return allAss.toArray(new Element[]{});
	}
	
	public String getUserFullName() {
		return user.getUserFullName();
	}

	public String getUserID() {
		// A null user, or a null or empty uid array, gives null; otherwise the first uid is
		// returned.
		if (user == null)
			return null;
		if (user.getUid() == null || user.getUid().length == 0)
			return null;
		return user.getUid()[0];
	}

	public boolean isTransactionPermitted(int transactionID, Object paramter) {
		// Returns false for every transaction and parameter.
		return false;
	}

	/**
	 * liest den Wert für den Timeout aus der Identity Assertion und vergleicht ihn mit der aktuellen Systemzeit
	 * 
	 * @param t
	 * @return false if timeout reached, otherwise true
	 */
	public boolean isUserValid(Transaction t) throws EhrException {
		if (user == null)
			throw new EhrException(EhrExceptionCode.LOGIN, "USER_IS_NULL");
		Element assertion = getIdentityAssertion();
		// The expiry is parsed only while notOnOrAfter is still zero, so once set it is not
		// refreshed, even after setSpiritUser swaps the user.
		if(assertion != null && notOnOrAfter == 0){
			NodeList Conditions = assertion.getElementsByTagNameNS("urn:oasis:names:tc:SAML:2.0:assertion", "Conditions");
			// Exactly one Conditions element is required; with none or several, the expiry stays
			// unknown and the user counts as valid.
			if(Conditions != null && Conditions.getLength() == 1){
				String NotOnOrAfter = ((Element)Conditions.item(0)).getAttribute("NotOnOrAfter");
				if(NotOnOrAfter != null && NotOnOrAfter.length() != 0){
					try {
						// xs:dateTime, with or without fractional seconds and zone (UTC if none)
						notOnOrAfter = ISODateTimeFormat.dateTimeParser().withZoneUTC().parseMillis(NotOnOrAfter);
					} catch (IllegalArgumentException e) {
						// An unparseable value leaves notOnOrAfter at zero, so the next call
						// parses again.
						e.printStackTrace();
					}
				}
			}
		}
		// Example: notOnOrAfter 1000 and now 1001 gives false. If both are 1000, the check is not
		// below and the method returns true, so the expiry instant itself still counts as valid.
		if(notOnOrAfter != 0){
			GregorianCalendar gc = new GregorianCalendar();
			// Setting the zone does not change getTimeInMillis, which is always epoch-based.
			gc.setTimeZone(TimeZone.getTimeZone("UTC"));
			long now = gc.getTimeInMillis();
			if(notOnOrAfter < now)
				return false;
		}
		return true;
	}

	public void setLocale(String language, String country) {
		// A null country gives a language-only locale.
		if (country != null) 
			locale = new Locale(language, country);
		else
			locale = new Locale(language);
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getEhrPortalTheme() {
		return theme;
	}

	public byte[] getUserDto() {
		if (user != null) {
			try {
				// The user is mapped to its client DTO and then serialised; an IOException gives
				// null, the same result as a null user.
				return DtoBytealizer.toBytes(new SpiritUserClientDtoMapper().toDto(user));
			} catch (IOException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		// Concatenation yields "null" when no user is set, instead of throwing.
		return user + "";
	}

	public String getUserAuditName() throws EhrException {
		Element assertionElement = getIdentityAssertion();
		// Without an identity assertion, the audit name falls back to the user's full name.
		if (assertionElement == null)
			return getUserFullName();
		try {
			Assertion assertion = (Assertion) SAML2Utils.fromElement(assertionElement);
			Subject subject = assertion.getSubject();
			String spProvidedID = SAML2Utils.getSPProvidedIDValue(subject);
			String xspaSubject = SAML2Utils.getXSPASubject(assertion);
			String userName = subject.getNameID().getValue();
			String sts = ServerXUAConfiguration.getInstance().getIssue_uri();

			if (spProvidedID == null || spProvidedID.isEmpty())
				spProvidedID = "NOSPProvidedID";
			// Example: spProvidedID "sp1", NameID "u1" and issuer "urn:sts" give "sp1<u1@urn:sts>"
			// followed by the XSPA subject; a null or empty spProvidedID becomes "NOSPProvidedID".
			return spProvidedID + "<" + userName + "@" + sts + ">" + xspaSubject;
		}catch (GeneralSAMLException exception) {
			// SAML failures are wrapped in an EhrException with a new default code.
			throw new EhrException(new EhrExceptionCode(), exception);
		} 
	}
}
