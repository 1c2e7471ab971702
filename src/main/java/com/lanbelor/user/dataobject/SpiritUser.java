/*
 * Holds one directory user as two attribute sets: the entry attributes kept by the LdapObject base
 * class, and a separate operational set. getLdapAttributes merges the two into a copy, while
 * getEntryAttributes returns the entry set alone. The typed getters and setters map each property
 * onto its LDAP attribute name through the inherited getValue, getValues, getBinaryValues and
 * setValues. Organisational roles and the home organisation sit alongside as Java objects. So does
 * login-time state: the login organisation, a module-to-role map that is searched without case,
 * Base64 assertions that are parsed into DOM elements on request, a JAAS subject and a password
 * policy exception.
 */
package com.lanbelor.user.dataobject;

import com.lanbelor.ldap.connection.control.password.exception.PasswordPolicyException;
import com.lanbelor.ldap.objectclass.core.LdapObject;
import com.lanbelor.ldap.objectclass.core.Organization;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.security.auth.Subject;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * A user: an inetOrgPerson entry (its attributes by LDAP name, multi-valued ones as arrays, empty
 * when unset) with the values of the auxiliary class spiritUser (active flag, legal authenticator,
 * password encoding), its home organisation and its organisational roles per policy module. The
 * directory's operational attributes (modifiersName, pwdAccountLockedTime ...) are kept apart and
 * never written. The login state (login organisation, role per module, assertions, subject) lives only
 * here, not in the directory.
 */
public class SpiritUser extends LdapObject {

	/**
	 * Created to ignore the case of attribute IDs (the true flag), so a lookup such as "entryCSN"
	 * matches however the directory spells it. The three-argument constructor replaces it with the
	 * set it is given.
	 */
	private Attributes operational = new BasicAttributes(true);
	/**
	 * Private list. getOrganisationalRoles hands out an array and setOrganisationalRoles copies
	 * the list it is given, so the list changes only through addOrganisationalRole.
	 */
	private ArrayList<OrganisationalRoles> organisational_roles = new ArrayList<OrganisationalRoles>();
	private Organization organisation = null;
	private Organization login_organisation = null;
	/**
	 * Module names are stored as they were first set. getRoleForModule and removeRoleForModule
	 * compare keys without case, and setRoleForModule removes every case variant first, so there
	 * is one key per module name as long as callers go through these methods.
	 */
	private HashMap<String, String> roles = new HashMap<String, String>();
	/**
	 * Base64 text. It is decoded and parsed only when getIdentityAssertionAsElement is called.
	 */
	private String identity_assertion = null;
	private String treatment_relationship_assertion = null;
	private Subject subject = null;
	private PasswordPolicyException password_policy_exception = null;

	public SpiritUser() {
		// No DN yet, and an empty attribute set that ignores the case of attribute IDs.
		super(null, new BasicAttributes(true));
	}

	public SpiritUser(String cn, String[] sn, String uid, String password, String encoding) {
		// Chains to the empty constructor first, so the setters below write into a fresh
		// case-insensitive attribute set.
		this();
		setCN(new String[] { cn });
		setSN(sn);
		setUid(new String[] { uid });
		// Also records the encoding in spiritPasswordEncoding, so the stored password form and the
		// encoding it was made with are set together.
		setUserPassword(new String[] { password }, encoding);
	}

	/**
	 * A user read from the directory.
	 * 
	 * @param attributes the entry's attributes without objectClass and without the organisational
	 *            roles and home organisation
	 */
	public SpiritUser(String dn, Attributes attributes, Attributes operational) {
		super(dn, attributes);
		// The reference is stored as given, not copied. Later setEntryCSN, setModifiersName and
		// setModifyTimestamp calls put into this same object.
		this.operational = operational;
	}

	/**
	 * @return the entry's attributes themselves, as written by the user manager
	 */
	public Attributes getEntryAttributes() {
		// Calls the base class version directly and so bypasses the override below, which means
		// the result never contains operational attributes.
		return super.getLdapAttributes();
	}

	/**
	 * @return a copy of the entry's attributes together with the operational ones
	 */
	@Override
	public Attributes getLdapAttributes() {
		// Cloned so that the operational attributes put in below land in the copy and not in the
		// entry set that getEntryAttributes returns.
		Attributes all = (Attributes) getEntryAttributes().clone();
		try {
			NamingEnumeration<? extends Attribute> e = operational.getAll();
			while (e.hasMore()) {
				// Attributes.put replaces an attribute that has the same ID, so when both sets
				// hold an ID, the operational value wins in the result.
				all.put(e.next());
			}
		} catch (NamingException e) {
			// getLdapAttributes declares no checked exception, so a failure while enumerating is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
		return all;
	}

	public PasswordPolicyException getPasswordPolicyException() {
		// Only stored and returned here; nothing in this class raises it or acts on it.
		return password_policy_exception;
	}

	public void setPasswordPolicyException(PasswordPolicyException password_policy_exception) {
		this.password_policy_exception = password_policy_exception;
	}

	/**
	 * @return the Base64 encoded identity assertion
	 */
	public String getIdentityAssertion() {
		return identity_assertion;
	}

	public void setIdentityAssertion(String identity_assertion) {
		this.identity_assertion = identity_assertion;
	}

	public Element getIdentityAssertionAsElement() throws ParserConfigurationException, SAXException, IOException {
		// Returns null when no assertion is set. Otherwise it decodes and parses again on every
		// call, so each call returns a separate DOM tree.
		return toElement(identity_assertion);
	}

	/**
	 * @return the Base64 encoded treatment relationship assertion
	 */
	public String getTreatmentRelationshipAssertion() {
		return treatment_relationship_assertion;
	}

	public void setTreatmentRelationshipAssertion(String treatment_relationship_assertion) {
		this.treatment_relationship_assertion = treatment_relationship_assertion;
	}

	public Element getTreatmentRelationshipAssertionAsElement() throws ParserConfigurationException, SAXException, IOException {
		return toElement(treatment_relationship_assertion);
	}

	private Element toElement(String base64) throws ParserConfigurationException, SAXException, IOException {
		// A null assertion gives null instead of a decoding error.
		if (base64 == null) {
			return null;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness keeps each element's namespace URI, so callers can match namespaced
		// assertion elements by URI and local name.
		factory.setNamespaceAware(true);
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
		// wrapped Base64 text decodes. A document that is not well-formed XML raises SAXException.
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64))).getDocumentElement();
	}

	/**
	 * @return the login roles, module (application) to role
	 */
	public HashMap<String, String> getRoles() {
		// Returns the live map, not a copy. Entries put into it directly bypass the case handling
		// of setRoleForModule.
		return roles;
	}

	public void setRoleForModule(String module, String role) {
		// Removing first drops any key that differs only in case. For example, setting "Portal"
		// after "PORTAL" leaves only the key "Portal".
		removeRoleForModule(module);
		roles.put(module, role);
	}

	public String getRoleForModule(String module) {
		// Scans every key with equalsIgnoreCase because HashMap lookup is case-sensitive. If
		// several case variants were put in through getRoles, the first one the iteration meets
		// wins.
		for (String key : roles.keySet()) {
			if (key.equalsIgnoreCase(module)) {
				return roles.get(key);
			}
		}
		return null;
	}

	public void removeRoleForModule(String module) {
		// Iterates over a copy of the key set, because removing from the map while iterating its
		// own key set would throw ConcurrentModificationException.
		for (String key : new ArrayList<String>(roles.keySet())) {
			if (key.equalsIgnoreCase(module)) {
				roles.remove(key);
			}
		}
	}

	public void setSubject(Subject subject) {
		this.subject = subject;
	}

	/**
	 * @return the home organisation
	 */
	public Organization getOrganisation() {
		// The home organisation, kept apart from the login organisation. Neither is part of the
		// attribute sets returned by getLdapAttributes.
		return organisation;
	}

	public void setOrganisation(Organization organisation) {
		this.organisation = organisation;
	}

	public Organization getLoginOrganisation() {
		return login_organisation;
	}

	public void setLoginOrganisation(Organization login_organisation) {
		this.login_organisation = login_organisation;
	}

	/**
	 * @return the organisational roles, empty when there are none
	 */
	public OrganisationalRoles[] getOrganisationalRoles() {
		// A new array on every call, but the OrganisationalRoles elements are shared, so changing
		// one of them changes this user's roles.
		return organisational_roles.toArray(new OrganisationalRoles[0]);
	}

	public void setOrganisationalRoles(List<OrganisationalRoles> organisational_roles) {
		// Copies the list, so later changes to the caller's list do not reach this user. A null
		// list throws NullPointerException.
		this.organisational_roles = new ArrayList<OrganisationalRoles>(organisational_roles);
	}

	public void addOrganisationalRole(OrganisationalRoles organisational_role) {
		// Does not check for an existing entry with the same organisation. A second one is
		// appended, and getPolicyModuleRolesForOrganisation only ever returns the first.
		organisational_roles.add(organisational_role);
	}

	/**
	 * @return the module roles in the organisation of that name, or null when the user has no
	 *         roles there
	 */
	public PolicyModuleRoles[] getPolicyModuleRolesForOrganisation(String organisation_name) {
		for (OrganisationalRoles organisational_role : organisational_roles) {
			// Compared case-sensitively with equals, unlike the module keys of the role map. A
			// null organisation_name throws NullPointerException.
			if (organisation_name.equals(organisational_role.getOrganisationName())) {
				return organisational_role.getModuleRoles();
			}
		}
		// Null, not an empty array, so "no entry for that organisation" can be told apart from an
		// entry that holds no module roles.
		return null;
	}

	public boolean isActiveUser() {
		// Any value other than "TRUE" in some case, including an unset attribute, reads as false,
		// because equalsIgnoreCase(null) is false.
		return "TRUE".equalsIgnoreCase(getValue("spiritActiveUser"));
	}

	public void setActiveUser(boolean active) {
		// Always writes exactly "TRUE" or "FALSE", the form that isActiveUser reads back.
		setValues("spiritActiveUser", new String[] { active ? "TRUE" : "FALSE" });
	}

	public boolean isLegalAuthenticator() {
		return "TRUE".equalsIgnoreCase(getValue("spiritLegalAuthenticator"));
	}

	public void setLegalAuthenticator(boolean legal_authenticator) {
		setValues("spiritLegalAuthenticator", new String[] { legal_authenticator ? "TRUE" : "FALSE" });
	}

	/**
	 * @return the common name, the user's full name
	 */
	public String getUserFullName() {
		return getValue("cn");
	}

	public void addO(String organisation_name) {
		// Adds to the existing o values instead of replacing them the way setO does.
		addValue("o", organisation_name);
	}

	public String[] getUserPassword() {
		// After setUserPassword these may be the encoded forms rather than the passwords that were
		// passed in.
		return getValues("userPassword");
	}

	/**
	 * @param encoding "plain" (or null) or "md5"; a value already naming its scheme ("{MD5}...")
	 *            is kept
	 */
	public void setUserPassword(String[] passwords, String encoding) {
		// The passwords are encoded before storing, so with "md5" the stored value differs from
		// the input, while a value that already starts with its scheme, such as "{MD5}...", is
		// stored unchanged.
		setValues("userPassword", encodePasswords(passwords, encoding));
		setValues("spiritPasswordEncoding", encoding == null ? null : new String[] { encoding });
	}

	public String getPasswordEncoding() {
		return getValue("spiritPasswordEncoding");
	}

	public String[] getX500UniqueIdentifier() {
		return getValues("x500UniqueIdentifier");
	}

	public void setX500UniqueIdentifier(byte[][] values) {
		String[] strings = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// Each byte array is decoded as UTF-8, so the attribute is stored as text, and bytes
			// that are not valid UTF-8 become U+FFFD replacement characters. A null outer array
			// throws NullPointerException.
			strings[i] = new String(values[i], StandardCharsets.UTF_8);
		}
		setValues("x500UniqueIdentifier", strings);
	}

	public String[] getBusinessCategory() {
		return getValues("businessCategory");
	}

	public void setBusinessCategory(String[] values) {
		setValues("businessCategory", values);
	}

	public String[] getCarLicense() {
		return getValues("carLicense");
	}

	public void setCarLicense(String[] values) {
		setValues("carLicense", values);
	}

	public String[] getDepartmentNumber() {
		return getValues("departmentNumber");
	}

	public void setDepartmentNumber(String[] values) {
		setValues("departmentNumber", values);
	}

	public String getDisplayName() {
		return getValue("displayName");
	}

	public void setDisplayName(String value) {
		// A null value passes null to setValues rather than a one-element array holding null. The
		// other single-valued setters follow the same pattern.
		setValues("displayName", value == null ? null : new String[] { value });
	}

	public String getEmployeeNumber() {
		return getValue("employeeNumber");
	}

	public void setEmployeeNumber(String value) {
		setValues("employeeNumber", value == null ? null : new String[] { value });
	}

	public String[] getEmployeeType() {
		return getValues("employeeType");
	}

	public void setEmployeeType(String[] values) {
		setValues("employeeType", values);
	}

	public String[] getGivenName() {
		return getValues("givenName");
	}

	public void setGivenName(String[] values) {
		setValues("givenName", values);
	}

	public String[] getHomePhone() {
		return getValues("homePhone");
	}

	public void setHomePhone(String[] values) {
		setValues("homePhone", values);
	}

	public String[] getHomePostalAdress() {
		return getValues("homePostalAddress");
	}

	public void setHomePostalAdress(String[] values) {
		setValues("homePostalAddress", values);
	}

	public String[] getInitials() {
		return getValues("initials");
	}

	public void setInitials(String[] values) {
		setValues("initials", values);
	}

	public String[] getUrl() {
		return getValues("labeledURI");
	}

	public void setUrl(String[] values) {
		setValues("labeledURI", values);
	}

	public String[] getEmail() {
		return getValues("mail");
	}

	public void setEmail(String[] values) {
		setValues("mail", values);
	}

	public String[] getManager() {
		return getValues("manager");
	}

	public void setManager(String[] values) {
		setValues("manager", values);
	}

	public String[] getMobile() {
		return getValues("mobile");
	}

	public void setMobile(String[] values) {
		setValues("mobile", values);
	}

	public String[] getO() {
		return getValues("o");
	}

	public void setO(String[] values) {
		setValues("o", values);
	}

	public String[] getPager() {
		return getValues("pager");
	}

	public void setPager(String[] values) {
		setValues("pager", values);
	}

	public String[] getPhoto() {
		return getValues("photo");
	}

	public void setPhoto(String[] values) {
		setValues("photo", values);
	}

	public String getPreferredLanguage() {
		return getValue("preferredLanguage");
	}

	public void setPreferredLanguage(String value) {
		setValues("preferredLanguage", value == null ? null : new String[] { value });
	}

	public String[] getRoomNumber() {
		return getValues("roomNumber");
	}

	public void setRoomNumber(String[] values) {
		setValues("roomNumber", values);
	}

	public String[] getSecretary() {
		return getValues("secretary");
	}

	public void setSecretary(String[] values) {
		setValues("secretary", values);
	}

	public String[] getUid() {
		return getValues("uid");
	}

	public void setUid(String[] values) {
		setValues("uid", values);
	}

	public String[] getDestinationIndicator() {
		return getValues("destinationIndicator");
	}

	public void setDestinationIndicator(String[] values) {
		setValues("destinationIndicator", values);
	}

	public String[] getFacsimileTelephoneNumber() {
		return getValues("facsimileTelephoneNumber");
	}

	public void setFacsimileTelephoneNumber(String[] values) {
		setValues("facsimileTelephoneNumber", values);
	}

	public String[] getInternationaliSDNNumber() {
		return getValues("internationaliSDNNumber");
	}

	public void setInternationaliSDNNumber(String[] values) {
		setValues("internationaliSDNNumber", values);
	}

	public String[] getL() {
		return getValues("l");
	}

	public void setL(String[] values) {
		setValues("l", values);
	}

	public String[] getOu() {
		return getValues("ou");
	}

	public void setOu(String[] values) {
		setValues("ou", values);
	}

	public String[] getPhysicalDeliveryOfficeName() {
		return getValues("physicalDeliveryOfficeName");
	}

	public void setPhysicalDeliveryOfficeName(String[] values) {
		setValues("physicalDeliveryOfficeName", values);
	}

	public String[] getPostalAddress() {
		return getValues("postalAddress");
	}

	public void setPostalAddress(String[] values) {
		setValues("postalAddress", values);
	}

	public String[] getPostalCode() {
		return getValues("postalCode");
	}

	public void setPostalCode(String[] values) {
		setValues("postalCode", values);
	}

	public String[] getPostOfficeBox() {
		return getValues("postOfficeBox");
	}

	public void setPostOfficeBox(String[] values) {
		setValues("postOfficeBox", values);
	}

	public String getPreferredDeliveryMethod() {
		return getValue("preferredDeliveryMethod");
	}

	public void setPreferredDeliveryMethod(String value) {
		setValues("preferredDeliveryMethod", value == null ? null : new String[] { value });
	}

	public String[] getRegisteredAddress() {
		return getValues("registeredAddress");
	}

	public void setRegisteredAddress(String[] values) {
		setValues("registeredAddress", values);
	}

	public String[] getSt() {
		return getValues("st");
	}

	public void setSt(String[] values) {
		setValues("st", values);
	}

	public String[] getStreet() {
		return getValues("street");
	}

	public void setStreet(String[] values) {
		setValues("street", values);
	}

	public String[] getTeletexTerminalIdentifier() {
		return getValues("teletexTerminalIdentifier");
	}

	public void setTeletexTerminalIdentifier(String[] values) {
		setValues("teletexTerminalIdentifier", values);
	}

	public String[] getTelexNumber() {
		return getValues("telexNumber");
	}

	public void setTelexNumber(String[] values) {
		setValues("telexNumber", values);
	}

	public String[] getTitle() {
		return getValues("title");
	}

	public void setTitle(String[] values) {
		setValues("title", values);
	}

	public String[] getX121Address() {
		return getValues("x121Address");
	}

	public void setX121Address(String[] values) {
		setValues("x121Address", values);
	}

	public String[] getCN() {
		return getValues("cn");
	}

	public void setCN(String[] values) {
		setValues("cn", values);
	}

	public String[] getSN() {
		return getValues("sn");
	}

	public void setSN(String[] values) {
		setValues("sn", values);
	}

	public String[] getDescription() {
		return getValues("description");
	}

	public void setDescription(String[] values) {
		setValues("description", values);
	}

	public String[] getSeeAlso() {
		return getValues("seeAlso");
	}

	public void setSeeAlso(String[] values) {
		setValues("seeAlso", values);
	}

	public String[] getTelephoneNumber() {
		return getValues("telephoneNumber");
	}

	public void setTelephoneNumber(String[] values) {
		setValues("telephoneNumber", values);
	}

	public byte[][] getAudioBinary() {
		// Binary attributes are read through getBinaryValues as byte arrays, and their setters
		// pass byte[][] to setValues unchanged, with no UTF-8 conversion as in
		// setX500UniqueIdentifier.
		return getBinaryValues("audio");
	}

	public void setAudio(byte[][] values) {
		setValues("audio", values);
	}

	public byte[][] getJpegPhotoBinary() {
		return getBinaryValues("jpegPhoto");
	}

	public void setJpegPhoto(byte[][] values) {
		setValues("jpegPhoto", values);
	}

	public byte[][] getUserCertificateBinary() {
		return getBinaryValues("userCertificate");
	}

	public void setUserCertificate(byte[][] values) {
		setValues("userCertificate", values);
	}

	public byte[][] getUserPKCS12CertificateBinary() {
		return getBinaryValues("userPKCS12");
	}

	public void setUserPKCS12Certificate(byte[][] values) {
		setValues("userPKCS12", values);
	}

	public byte[][] getUserSMIMECertificateBinary() {
		return getBinaryValues("userSMIMECertificate");
	}

	public void setUserSMIMECertificate(byte[][] values) {
		setValues("userSMIMECertificate", values);
	}

	public String getEntryCSN() {
		return getOperationalValue("entryCSN");
	}

	public void setEntryCSN(String value) {
		// Goes into the separate operational set, so getEntryAttributes never contains it. put
		// replaces any earlier entryCSN.
		operational.put(attribute("entryCSN", new String[] { value }));
	}

	public String getModifiersName() {
		return getOperationalValue("modifiersName");
	}

	public void setModifiersName(String value) {
		operational.put(attribute("modifiersName", new String[] { value }));
	}

	public String getModifyTimestamp() {
		return getOperationalValue("modifyTimestamp");
	}

	public void setModifyTimestamp(String value) {
		operational.put(attribute("modifyTimestamp", new String[] { value }));
	}

	private String getOperationalValue(String id) {
		// Reads only the operational set. When it yields no values, the result is null rather than
		// an empty string.
		String[] values = values(operational.get(id));
		return values.length == 0 ? null : values[0];
	}

	/**
	 * The DN and the full name, as the login tests print the user.
	 */
	@Override
	public String toString() {
		// Built only from getDN and getUserFullName, so no password or other attribute appears
		// when the user is printed.
		return getDN() + " (" + getUserFullName() + ")";
	}
}
