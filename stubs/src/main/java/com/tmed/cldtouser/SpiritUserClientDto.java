package com.tmed.cldtouser;

import com.tmed.cldto.base.ClientDtoBase;
import java.util.ArrayList;

/**
 * Stand-in for the client DTO library's user: the directory attributes of a user (multi-valued
 * ones as arrays, binary ones as byte lists), the login state (application, role, organisation,
 * assertions), the home organisation, the organisational roles and a password policy warning.
 */
public class SpiritUserClientDto extends ClientDtoBase {

    private static final long serialVersionUID = 1L;

    private String userDN = null;
    private String loginApplication = null;
    private String loginRole = null;
    private SpiritOrganisationClientDto loginOrganisation = null;
    private SpiritOrganisationClientDto homeOrganisation = null;
    private ArrayList<OrganisationalRolesClientDto> organisationalRoles = null;
    private String base64IdentityAssertion = null;
    private String base64TreatmentRelationshipAssertion = null;
    private PasswordPolicyWarningClientDto passwordPolicyWarning = null;
    private Boolean activeUser = null;
    private Boolean legalAuthenticator = null;
    private String[] uid = null;
    private String[] userPassword = null;
    private String userPasswordEncoding = null;
    private String commomName = null;
    private String[] surname = null;
    private String[] givenName = null;
    private String[] title = null;
    private String[] initials = null;
    private String displayName = null;
    private String[] description = null;
    private String[] organisation = null;
    private String[] organisationalUnit = null;
    private String[] businessCategory = null;
    private String[] departmentNumber = null;
    private String employeeNumber = null;
    private String[] employeeType = null;
    private String[] manager = null;
    private String[] secretary = null;
    private String[] mail = null;
    private String[] labeledURI = null;
    private String[] telephoneNumber = null;
    private String[] homePhone = null;
    private String[] mobile = null;
    private String[] pager = null;
    private String[] facsimileTelephoneNumber = null;
    private String[] internationaliSDNNumber = null;
    private String[] telexNumber = null;
    private String[] teletexTerminalIdentifier = null;
    private String[] x121Address = null;
    private String[] destinationIndicator = null;
    private String preferredDeliveryMethod = null;
    private String[] registeredAddress = null;
    private String[] postalAddress = null;
    private String[] homePostalAdress = null;
    private String[] postalCode = null;
    private String[] postOfficeBox = null;
    private String[] physicalDeliveryOfficeName = null;
    private String[] street = null;
    private String[] locality = null;
    private String[] state = null;
    private String[] roomNumber = null;
    private String[] carLicense = null;
    private String preferredLanguage = null;
    private String[] seeAlso = null;
    private String[] photo = null;
    private ArrayList<byte[]> jpegPhoto = null;
    private ArrayList<byte[]> audio = null;
    private ArrayList<byte[]> userCertificate = null;
    private ArrayList<byte[]> userPKCS12Certificate = null;
    private ArrayList<byte[]> userSMIMECertificate = null;
    private ArrayList<byte[]> x500UniqueIdentifier = null;
    private String entryCSN = null;
    private String modifiersName = null;
    private String modifyTimestamp = null;

    public String getUserDN() {
        return userDN;
    }

    public void setUserDN(String userDN) {
        this.userDN = userDN;
    }

    public String getLoginApplication() {
        return loginApplication;
    }

    public void setLoginApplication(String loginApplication) {
        this.loginApplication = loginApplication;
    }

    public String getLoginRole() {
        return loginRole;
    }

    public void setLoginRole(String loginRole) {
        this.loginRole = loginRole;
    }

    public SpiritOrganisationClientDto getLoginOrganisation() {
        return loginOrganisation;
    }

    public void setLoginOrganisation(SpiritOrganisationClientDto loginOrganisation) {
        this.loginOrganisation = loginOrganisation;
    }

    public SpiritOrganisationClientDto getHomeOrganisation() {
        return homeOrganisation;
    }

    public void setHomeOrganisation(SpiritOrganisationClientDto homeOrganisation) {
        this.homeOrganisation = homeOrganisation;
    }

    public ArrayList<OrganisationalRolesClientDto> getOrganisationalRoles() {
        return organisationalRoles;
    }

    public void setOrganisationalRoles(ArrayList<OrganisationalRolesClientDto> organisationalRoles) {
        this.organisationalRoles = organisationalRoles;
    }

    public String getBase64IdentityAssertion() {
        return base64IdentityAssertion;
    }

    public void setBase64IdentityAssertion(String base64IdentityAssertion) {
        this.base64IdentityAssertion = base64IdentityAssertion;
    }

    public String getBase64TreatmentRelationshipAssertion() {
        return base64TreatmentRelationshipAssertion;
    }

    public void setBase64TreatmentRelationshipAssertion(String base64TreatmentRelationshipAssertion) {
        this.base64TreatmentRelationshipAssertion = base64TreatmentRelationshipAssertion;
    }

    public PasswordPolicyWarningClientDto getPasswordPolicyWarning() {
        return passwordPolicyWarning;
    }

    public void setPasswordPolicyWarning(PasswordPolicyWarningClientDto passwordPolicyWarning) {
        this.passwordPolicyWarning = passwordPolicyWarning;
    }

    public Boolean isActiveUser() {
        return activeUser;
    }

    public void setActiveUser(Boolean activeUser) {
        this.activeUser = activeUser;
    }

    public Boolean isLegalAuthenticator() {
        return legalAuthenticator;
    }

    public void setLegalAuthenticator(Boolean legalAuthenticator) {
        this.legalAuthenticator = legalAuthenticator;
    }

    /** The flag as a primitive: unset (null) counts as false. */
    public boolean isLegalAuthenticatorBooleanValue() {
        return legalAuthenticator != null && legalAuthenticator.booleanValue();
    }

    public String[] getUid() {
        return uid;
    }

    public void setUid(String[] uid) {
        this.uid = uid;
    }

    public String[] getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String[] userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserPasswordEncoding() {
        return userPasswordEncoding;
    }

    public void setUserPasswordEncoding(String userPasswordEncoding) {
        this.userPasswordEncoding = userPasswordEncoding;
    }

    public String getCommomName() {
        return commomName;
    }

    public void setCommomName(String commomName) {
        this.commomName = commomName;
    }

    public String[] getSurname() {
        return surname;
    }

    public void setSurname(String[] surname) {
        this.surname = surname;
    }

    public String[] getGivenName() {
        return givenName;
    }

    public void setGivenName(String[] givenName) {
        this.givenName = givenName;
    }

    public String[] getTitle() {
        return title;
    }

    public void setTitle(String[] title) {
        this.title = title;
    }

    public String[] getInitials() {
        return initials;
    }

    public void setInitials(String[] initials) {
        this.initials = initials;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String[] getDescription() {
        return description;
    }

    public void setDescription(String[] description) {
        this.description = description;
    }

    public String[] getOrganisation() {
        return organisation;
    }

    public void setOrganisation(String[] organisation) {
        this.organisation = organisation;
    }

    public String[] getOrganisationalUnit() {
        return organisationalUnit;
    }

    public void setOrganisationalUnit(String[] organisationalUnit) {
        this.organisationalUnit = organisationalUnit;
    }

    public String[] getBusinessCategory() {
        return businessCategory;
    }

    public void setBusinessCategory(String[] businessCategory) {
        this.businessCategory = businessCategory;
    }

    public String[] getDepartmentNumber() {
        return departmentNumber;
    }

    public void setDepartmentNumber(String[] departmentNumber) {
        this.departmentNumber = departmentNumber;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public void setEmployeeNumber(String employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    public String[] getEmployeeType() {
        return employeeType;
    }

    public void setEmployeeType(String[] employeeType) {
        this.employeeType = employeeType;
    }

    public String[] getManager() {
        return manager;
    }

    public void setManager(String[] manager) {
        this.manager = manager;
    }

    public String[] getSecretary() {
        return secretary;
    }

    public void setSecretary(String[] secretary) {
        this.secretary = secretary;
    }

    public String[] getMail() {
        return mail;
    }

    public void setMail(String[] mail) {
        this.mail = mail;
    }

    public String[] getLabeledURI() {
        return labeledURI;
    }

    public void setLabeledURI(String[] labeledURI) {
        this.labeledURI = labeledURI;
    }

    public String[] getTelephoneNumber() {
        return telephoneNumber;
    }

    public void setTelephoneNumber(String[] telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
    }

    public String[] getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String[] homePhone) {
        this.homePhone = homePhone;
    }

    public String[] getMobile() {
        return mobile;
    }

    public void setMobile(String[] mobile) {
        this.mobile = mobile;
    }

    public String[] getPager() {
        return pager;
    }

    public void setPager(String[] pager) {
        this.pager = pager;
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

    public String[] getTelexNumber() {
        return telexNumber;
    }

    public void setTelexNumber(String[] telexNumber) {
        this.telexNumber = telexNumber;
    }

    public String[] getTeletexTerminalIdentifier() {
        return teletexTerminalIdentifier;
    }

    public void setTeletexTerminalIdentifier(String[] teletexTerminalIdentifier) {
        this.teletexTerminalIdentifier = teletexTerminalIdentifier;
    }

    public String[] getX121Address() {
        return x121Address;
    }

    public void setX121Address(String[] x121Address) {
        this.x121Address = x121Address;
    }

    public String[] getDestinationIndicator() {
        return destinationIndicator;
    }

    public void setDestinationIndicator(String[] destinationIndicator) {
        this.destinationIndicator = destinationIndicator;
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

    public String[] getPostalAddress() {
        return postalAddress;
    }

    public void setPostalAddress(String[] postalAddress) {
        this.postalAddress = postalAddress;
    }

    public String[] getHomePostalAdress() {
        return homePostalAdress;
    }

    public void setHomePostalAdress(String[] homePostalAdress) {
        this.homePostalAdress = homePostalAdress;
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

    public String[] getPhysicalDeliveryOfficeName() {
        return physicalDeliveryOfficeName;
    }

    public void setPhysicalDeliveryOfficeName(String[] physicalDeliveryOfficeName) {
        this.physicalDeliveryOfficeName = physicalDeliveryOfficeName;
    }

    public String[] getStreet() {
        return street;
    }

    public void setStreet(String[] street) {
        this.street = street;
    }

    public String[] getLocality() {
        return locality;
    }

    public void setLocality(String[] locality) {
        this.locality = locality;
    }

    public String[] getState() {
        return state;
    }

    public void setState(String[] state) {
        this.state = state;
    }

    public String[] getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String[] roomNumber) {
        this.roomNumber = roomNumber;
    }

    public String[] getCarLicense() {
        return carLicense;
    }

    public void setCarLicense(String[] carLicense) {
        this.carLicense = carLicense;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public String[] getSeeAlso() {
        return seeAlso;
    }

    public void setSeeAlso(String[] seeAlso) {
        this.seeAlso = seeAlso;
    }

    public String[] getPhoto() {
        return photo;
    }

    public void setPhoto(String[] photo) {
        this.photo = photo;
    }

    public ArrayList<byte[]> getJpegPhoto() {
        return jpegPhoto;
    }

    public void setJpegPhoto(ArrayList<byte[]> jpegPhoto) {
        this.jpegPhoto = jpegPhoto;
    }

    public ArrayList<byte[]> getAudio() {
        return audio;
    }

    public void setAudio(ArrayList<byte[]> audio) {
        this.audio = audio;
    }

    public ArrayList<byte[]> getUserCertificate() {
        return userCertificate;
    }

    public void setUserCertificate(ArrayList<byte[]> userCertificate) {
        this.userCertificate = userCertificate;
    }

    public ArrayList<byte[]> getUserPKCS12Certificate() {
        return userPKCS12Certificate;
    }

    public void setUserPKCS12Certificate(ArrayList<byte[]> userPKCS12Certificate) {
        this.userPKCS12Certificate = userPKCS12Certificate;
    }

    public ArrayList<byte[]> getUserSMIMECertificate() {
        return userSMIMECertificate;
    }

    public void setUserSMIMECertificate(ArrayList<byte[]> userSMIMECertificate) {
        this.userSMIMECertificate = userSMIMECertificate;
    }

    public ArrayList<byte[]> getX500UniqueIdentifier() {
        return x500UniqueIdentifier;
    }

    public void setX500UniqueIdentifier(ArrayList<byte[]> x500UniqueIdentifier) {
        this.x500UniqueIdentifier = x500UniqueIdentifier;
    }

    public String getEntryCSN() {
        return entryCSN;
    }

    public void setEntryCSN(String entryCSN) {
        this.entryCSN = entryCSN;
    }

    public String getModifiersName() {
        return modifiersName;
    }

    public void setModifiersName(String modifiersName) {
        this.modifiersName = modifiersName;
    }

    public String getModifyTimestamp() {
        return modifyTimestamp;
    }

    public void setModifyTimestamp(String modifyTimestamp) {
        this.modifyTimestamp = modifyTimestamp;
    }
}
