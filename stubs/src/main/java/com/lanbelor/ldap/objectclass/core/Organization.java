package com.lanbelor.ldap.objectclass.core;

import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

/**
 * Stand-in for the LDAP library's "organization" object class: its attributes (RFC 4519) by
 * name, the parent organisation (an organisation saved with one is placed below it) and the
 * organisational units read below it.
 */
public class Organization extends LdapObject {

    private Organization parent_organisation = null;
    private OrganizationalUnit[] organisational_units = new OrganizationalUnit[0];

    public Organization() {
        super(null, new BasicAttributes(true));
        setValues("objectClass", new String[] { "top", "organization" });
    }

    public Organization(String name) {
        this();
        setO(new String[] { name });
    }

    /**
     * An organisation read from the directory.
     */
    public Organization(String dn, Attributes attributes) {
        super(dn, attributes);
    }

    public Organization getParentOrganisation() {
        return parent_organisation;
    }

    public void setParentOrganisation(Organization parent_organisation) {
        this.parent_organisation = parent_organisation;
    }

    public OrganizationalUnit[] getOrganisationalUnits() {
        return organisational_units;
    }

    public void setOrganisationalUnits(OrganizationalUnit[] organisational_units) {
        this.organisational_units = organisational_units;
    }

    public String[] getUserPassword() {
        return getValues("userPassword");
    }

    /**
     * @param encoding "plain" (or null) or "md5", see {@link LdapObject#encodePasswords}
     */
    public void setUserPassword(String[] passwords, String encoding) {
        setValues("userPassword", encodePasswords(passwords, encoding));
    }

    public String[] getO() {
        return getValues("o");
    }

    public void setO(String[] values) {
        setValues("o", values);
    }

    public String[] getBusinessCategory() {
        return getValues("businessCategory");
    }

    public void setBusinessCategory(String[] values) {
        setValues("businessCategory", values);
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

    public String[] getSearchGuide() {
        return getValues("searchGuide");
    }

    public void setSearchGuide(String[] values) {
        setValues("searchGuide", values);
    }

    public String[] getSeeAlso() {
        return getValues("seeAlso");
    }

    public void setSeeAlso(String[] values) {
        setValues("seeAlso", values);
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

    public String[] getTelephoneNumber() {
        return getValues("telephoneNumber");
    }

    public void setTelephoneNumber(String[] values) {
        setValues("telephoneNumber", values);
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

    public String[] getX121Address() {
        return getValues("x121Address");
    }

    public void setX121Address(String[] values) {
        setValues("x121Address", values);
    }
}
