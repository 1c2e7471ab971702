package com.tmed.cldtouser;

import com.tmed.cldto.base.ClientDtoBase;
import java.util.ArrayList;

/**
 * Stand-in for the client DTO library's organisation: the directory attributes of an organisation
 * (multi-valued ones as arrays, the password values as bytes) plus its OID, OID extension,
 * e-mail, URL, ID issuer and displayable flag.
 */
public class SpiritOrganisationClientDto extends ClientDtoBase {

    private static final long serialVersionUID = 1L;

    private String organisationDN = null;
    private String organisationName = null;
    private String oid = null;
    private String oidExt = null;
    private String email = null;
    private String url = null;
    private String idIssuer = null;
    private Boolean displayable = null;
    private String[] businessCategory = null;
    private String[] destinationIndicator = null;
    private String[] facsimileTelephoneNumber = null;
    private String[] internationaliSDNNumber = null;
    private String[] locality = null;
    private String[] physicalDeliveryOfficeName = null;
    private String[] postalAddress = null;
    private String[] postalCode = null;
    private String[] postOfficeBox = null;
    private String preferredDeliveryMethod = null;
    private String[] registeredAddress = null;
    private String[] searchGuide = null;
    private String[] seeAlso = null;
    private String[] state = null;
    private String[] street = null;
    private String[] telephoneNumber = null;
    private String[] teletexTerminalIdentifier = null;
    private String[] telexNumber = null;
    private ArrayList<byte[]> userPassword = null;
    private String[] x121Address = null;

    public String getOrganisationDN() {
        return organisationDN;
    }

    public void setOrganisationDN(String organisationDN) {
        this.organisationDN = organisationDN;
    }

    public String getOrganisationName() {
        return organisationName;
    }

    public void setOrganisationName(String organisationName) {
        this.organisationName = organisationName;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getOidExt() {
        return oidExt;
    }

    public void setOidExt(String oidExt) {
        this.oidExt = oidExt;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIdIssuer() {
        return idIssuer;
    }

    public void setIdIssuer(String idIssuer) {
        this.idIssuer = idIssuer;
    }

    public Boolean isDisplayable() {
        return displayable;
    }

    public void setDisplayable(Boolean displayable) {
        this.displayable = displayable;
    }

    /** The flag as a primitive: unset (null) counts as false. */
    public boolean isDisplayableBooleanValue() {
        return displayable != null && displayable.booleanValue();
    }

    public String[] getBusinessCategory() {
        return businessCategory;
    }

    public void setBusinessCategory(String[] businessCategory) {
        this.businessCategory = businessCategory;
    }

    public String[] getDestinationIndicator() {
        return destinationIndicator;
    }

    public void setDestinationIndicator(String[] destinationIndicator) {
        this.destinationIndicator = destinationIndicator;
    }

    public String[] getFacsimileTelephoneNumber() {
        return facsimileTelephoneNumber;
    }

    public void setFacsimileTelephoneNumber(String[] facsimileTelephoneNumber) {
        this.facsimileTelephoneNumber = facsimileTelephoneNumber;
    }

    public String[] getInternationaliSDNNumber() {
        return internationaliSDNNumber;
    }

    public void setInternationaliSDNNumber(String[] internationaliSDNNumber) {
        this.internationaliSDNNumber = internationaliSDNNumber;
    }

    public String[] getLocality() {
        return locality;
    }

    public void setLocality(String[] locality) {
        this.locality = locality;
    }

    public String[] getPhysicalDeliveryOfficeName() {
        return physicalDeliveryOfficeName;
    }

    public void setPhysicalDeliveryOfficeName(String[] physicalDeliveryOfficeName) {
        this.physicalDeliveryOfficeName = physicalDeliveryOfficeName;
    }

    public String[] getPostalAddress() {
        return postalAddress;
    }

    public void setPostalAddress(String[] postalAddress) {
        this.postalAddress = postalAddress;
    }

    public String[] getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String[] postalCode) {
        this.postalCode = postalCode;
    }

    public String[] getPostOfficeBox() {
        return postOfficeBox;
    }

    public void setPostOfficeBox(String[] postOfficeBox) {
        this.postOfficeBox = postOfficeBox;
    }

    public String getPreferredDeliveryMethod() {
        return preferredDeliveryMethod;
    }

    public void setPreferredDeliveryMethod(String preferredDeliveryMethod) {
        this.preferredDeliveryMethod = preferredDeliveryMethod;
    }

    public String[] getRegisteredAddress() {
        return registeredAddress;
    }

    public void setRegisteredAddress(String[] registeredAddress) {
        this.registeredAddress = registeredAddress;
    }

    public String[] getSearchGuide() {
        return searchGuide;
    }

    public void setSearchGuide(String[] searchGuide) {
        this.searchGuide = searchGuide;
    }

    public String[] getSeeAlso() {
        return seeAlso;
    }

    public void setSeeAlso(String[] seeAlso) {
        this.seeAlso = seeAlso;
    }

    public String[] getState() {
        return state;
    }

    public void setState(String[] state) {
        this.state = state;
    }

    public String[] getStreet() {
        return street;
    }

    public void setStreet(String[] street) {
        this.street = street;
    }

    public String[] getTelephoneNumber() {
        return telephoneNumber;
    }

    public void setTelephoneNumber(String[] telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
    }

    public String[] getTeletexTerminalIdentifier() {
        return teletexTerminalIdentifier;
    }

    public void setTeletexTerminalIdentifier(String[] teletexTerminalIdentifier) {
        this.teletexTerminalIdentifier = teletexTerminalIdentifier;
    }

    public String[] getTelexNumber() {
        return telexNumber;
    }

    public void setTelexNumber(String[] telexNumber) {
        this.telexNumber = telexNumber;
    }

    public ArrayList<byte[]> getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(ArrayList<byte[]> userPassword) {
        this.userPassword = userPassword;
    }

    public String[] getX121Address() {
        return x121Address;
    }

    public void setX121Address(String[] x121Address) {
        this.x121Address = x121Address;
    }
}
