/*
 * Converts a user between the server-side SpiritUser and the client-side SpiritUserClientDto, in
 * both directions. Home and login organisations go through a SpiritOrganisationClientDtoMapper,
 * and nested organisational and module roles are rebuilt as lists on the DTO side and as arrays on
 * the user side. The static block registers the client DTO mapping once, when the class is loaded
 * and before any instance exists. toDto copies every attribute and turns any failure into an
 * IllegalArgumentException. fromDto copies only non-null, non-blank values, so absent fields keep
 * whatever a new SpiritUser starts with.
 */
package com.lanbelor.user.dto;

import com.lanbelor.ldap.connection.control.password.exception.PasswordPolicyException;
import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.organisation.dto.SpiritOrganisationClientDtoMapper;
import com.lanbelor.user.dataobject.OrganisationalRoles;
import com.lanbelor.user.dataobject.PolicyModuleRoles;
import com.lanbelor.user.dataobject.SpiritUser;
import com.tmed.cldto.base.creator.DtoGroupCreatorFacCl;
import com.tmed.cldtouser.OrganisationalRolesClientDto;
import com.tmed.cldtouser.PasswordPolicyWarningClientDto;
import com.tmed.cldtouser.PolicyModuleRolesClientDto;
import com.tmed.cldtouser.SpiritOrganisationClientDto;
import com.tmed.cldtouser.SpiritUserClientDto;
import com.tmed.cldtouser.creator.DtoCreatorFacClUSER;
import com.tmed.cldtouser.shared.DtoInfoFacUSER;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A mapper for Spirit Users to DTO's
 */
public class SpiritUserClientDtoMapper {

    /**
     * Organisation mapper used by both toDto and fromDto for the home and login organisations; the
     * constructor creates one per mapper instance.
     */
    private SpiritOrganisationClientDtoMapper org_mapper = null;

    static {
        // Runs once per class load, before the first constructor call. Any exception is caught and
        // only printed, so the class still loads and the mapper can be built even if registration
        // failed.
        try {
            // DON'T FREAKING REMOVE THIS. It inits the mapping for ClientDtos
            DtoInfoFacUSER.getInstance();
            // ALSO NEVER FORGET THIS. client DTO creation will EPIC fail without this.
            DtoGroupCreatorFacCl.registerDtoGroupCreatorFac( new DtoCreatorFacClUSER());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The organisation mapper must exist before toDto or fromDto is called, because both
     * dereference it whenever an organisation is present.
     */
    public SpiritUserClientDtoMapper() {
        org_mapper = new SpiritOrganisationClientDtoMapper();
    }
    /**
     * A null user gives null. Any Throwable raised while mapping is rethrown as an
     * IllegalArgumentException with the original as its cause. For example, a user whose getCN()
     * returns an empty array fails at the common-name step with an index error, and callers see
     * only the wrapping exception.
     */
    public SpiritUserClientDto toDto(SpiritUser user) {
        try {
            if (user == null) {
                return null;
            }
            SpiritUserClientDto dto = new SpiritUserClientDto();

            // Only the exception's class name and message are copied into the warning DTO; the
            // exception object itself is not put on the DTO.
            if (user.getPasswordPolicyException() != null) {
                PasswordPolicyException ppe = user.getPasswordPolicyException();
                PasswordPolicyWarningClientDto ppw = new PasswordPolicyWarningClientDto();
                ppw.setException(ppe.getClass().getName());
                ppw.setMessage(ppe.getMessage());
                dto.setPasswordPolicyWarning(ppw);
            }

            dto.setBase64IdentityAssertion(user.getIdentityAssertion());
            dto.setBase64TreatmentRelationshipAssertion(user.getTreatmentRelationshipAssertion());
            // The login application and role are set only when the map holds exactly one entry.
            // With {"ris"="admin"} the key gives the application and the value gives the role;
            // both separate iterators return that single entry. A lone key equal to
            // "login_application" in any case sets neither. An empty map or one with two or more
            // entries also sets neither.
            HashMap<String, String> application_role = user.getRoles();
            if (application_role != null && application_role.size() == 1) {
                String application = application_role.keySet().iterator().next();
                String role = application_role.entrySet().iterator().next().getValue();
                if (!application.equalsIgnoreCase("login_application")) {
                    dto.setLoginApplication(application);
                    dto.setLoginRole(role);
                }
            }
            // META CLIENT INFOS
            dto.setUserDN(user.getDN());


            // ORGANISATION
            SpiritOrganisationClientDto home_organisation = new SpiritOrganisationClientDto();

            // The freshly built organisation DTO is replaced by the mapped one and attached only
            // when the user has an organisation; otherwise the DTO's home organisation is never
            // set. The login organisation below follows the same rule.
            if (user.getOrganisation() != null) {
                home_organisation = org_mapper.toDto( user.getOrganisation());
                dto.setHomeOrganisation(home_organisation);
            }

            SpiritOrganisationClientDto login_organisation = new SpiritOrganisationClientDto();

            if (user.getLoginOrganisation() != null) {
                login_organisation = org_mapper.toDto(user.getLoginOrganisation());
                dto.setLoginOrganisation(login_organisation);
            }



            // ORGANISATIONAL ROLES

            dto.setOrganisationalRoles(getOrganisationalRoles(user));

            // DATA
            dto.setActiveUser(user.isActiveUser());
            dto.setLegalAuthenticator(user.isLegalAuthenticator());
            // Binary attributes are passed through arrayToList, which copies the array references
            // into a list. A null array from any of these getters throws inside the loop and comes
            // out as the wrapping IllegalArgumentException.
            dto.setAudio(arrayToList(user.getAudioBinary()));
            dto.setBusinessCategory(user.getBusinessCategory());
            dto.setCarLicense(user.getCarLicense());
            dto.setDepartmentNumber(user.getDepartmentNumber());
            dto.setDisplayName(user.getDisplayName());
            dto.setEmployeeNumber(user.getEmployeeNumber());
            dto.setEmployeeType(user.getEmployeeType());
            dto.setGivenName(user.getGivenName());
            dto.setHomePhone(user.getHomePhone());
            dto.setHomePostalAdress(user.getHomePostalAdress());
            dto.setInitials(user.getInitials());
            dto.setJpegPhoto(arrayToList(user.getJpegPhotoBinary()));
            dto.setLabeledURI(user.getUrl());
            dto.setMail(user.getEmail());
            dto.setManager(user.getManager());
            dto.setMobile(user.getMobile());
            dto.setOrganisation(user.getO());
            dto.setPager(user.getPager());
            dto.setPhoto(user.getPhoto());
            dto.setPreferredLanguage(user.getPreferredLanguage());
            dto.setRoomNumber(user.getRoomNumber());
            dto.setSecretary(user.getSecretary());
            dto.setUid(user.getUid());
            dto.setUserCertificate(arrayToList(user.getUserCertificateBinary()));
            dto.setUserPKCS12Certificate(arrayToList(user.getUserPKCS12CertificateBinary()));
            dto.setUserSMIMECertificate(arrayToList(user.getUserSMIMECertificateBinary()));
            // Each identifier string is turned into bytes with the platform default charset, so
            // the bytes depend on the JVM that runs the mapping.
            dto.setX500UniqueIdentifier(arrayToByteArrayList(user.getX500UniqueIdentifier()));
            dto.setDestinationIndicator(user.getDestinationIndicator());
            dto.setFacsimileTelephoneNumber(user.getFacsimileTelephoneNumber());
            dto.setInternationaliSDNNumber(user.getInternationaliSDNNumber());
            dto.setLocality(user.getL());
            dto.setOrganisationalUnit(user.getOu());
            dto.setPhysicalDeliveryOfficeName(user.getPhysicalDeliveryOfficeName());
            dto.setPostalAddress(user.getPostalAddress());
            dto.setPostalCode(user.getPostalCode());
            dto.setPostOfficeBox(user.getPostOfficeBox());
            dto.setPreferredDeliveryMethod(user.getPreferredDeliveryMethod());
            dto.setRegisteredAddress(user.getRegisteredAddress());
            dto.setState(user.getSt());
            dto.setStreet(user.getStreet());
            dto.setTeletexTerminalIdentifier(user.getTeletexTerminalIdentifier());
            dto.setTelexNumber(user.getTelexNumber());
            dto.setTitle(user.getTitle());
            dto.setX121Address(user.getX121Address());
            // Only the first common name is sent. fromDto rebuilds the CN as a one-element array,
            // so any further names are lost on a round trip.
            dto.setCommomName(user.getCN()[0]);
            dto.setSurname(user.getSN());
            dto.setDescription(user.getDescription());
            dto.setSeeAlso(user.getSeeAlso());
            dto.setTelephoneNumber(user.getTelephoneNumber());
            // Password and encoding travel as a pair; fromDto writes them back together through a
            // single setter.
            dto.setUserPassword(user.getUserPassword());
            dto.setUserPasswordEncoding(user.getPasswordEncoding());
            dto.setEntryCSN(user.getEntryCSN());
            dto.setModifiersName(user.getModifiersName());
            dto.setModifyTimestamp(user.getModifyTimestamp());

            return dto;
        }catch (Throwable th) {
            throw  new IllegalArgumentException(th);
        }
    }

    /**
     * Builds one OrganisationalRolesClientDto per organisational role, each holding one
     * PolicyModuleRolesClientDto per module role, in the same order as the arrays. Unlike the
     * DTO-side overload there is no null check: a null role array or module-role array throws, and
     * toDto wraps that in an IllegalArgumentException.
     */
    private ArrayList<OrganisationalRolesClientDto> getOrganisationalRoles(SpiritUser user) {
        ArrayList<OrganisationalRolesClientDto> organisational_roles_dto = new  ArrayList<OrganisationalRolesClientDto>();

        OrganisationalRoles[] organisational_roles = user.getOrganisationalRoles();
        for (int i = 0; i < organisational_roles.length; i++) {
            OrganisationalRoles organisational_role = organisational_roles[i];
            OrganisationalRolesClientDto or_dto = new OrganisationalRolesClientDto();
            or_dto.setOrganisationName(organisational_role.getOrganisationName());
            or_dto.setOrganisationDN(organisational_role.getOrganisationDN());

            ArrayList<PolicyModuleRolesClientDto> module_roles_dto = new ArrayList<PolicyModuleRolesClientDto>();

            PolicyModuleRoles[] module_roles = organisational_role.getModuleRoles();
            for (int x = 0; x < module_roles.length; x++) {
                PolicyModuleRoles module_role = module_roles[x];
                PolicyModuleRolesClientDto pmr_dto = new PolicyModuleRolesClientDto();
                pmr_dto.setModule(module_role.getModule());
                pmr_dto.setRoles(module_role.getRoles());
                module_roles_dto.add(pmr_dto);
            }
            or_dto.setModuleRoles(module_roles_dto);
            organisational_roles_dto.add(or_dto);
        }
        return organisational_roles_dto;
    }

    /**
     * Converts each string with String.getBytes(), using the default charset. A null array or a
     * null element throws a NullPointerException. An empty array gives an empty list.
     */
    private ArrayList<byte[]> arrayToByteArrayList(String[] array) {
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        for (int i = 0; i < array.length; i++) {
            list.add(array[i].getBytes());
        }
        return list;
    }

    /**
     * Adds the inner arrays by reference, so the DTO list and the user share the same byte arrays.
     * A change to one changes the other.
     */
    private ArrayList<byte[]> arrayToList(byte[][] array) {
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        for (int i = 0; i < array.length; i++) {
            list.add(array[i]);
        }
        return list;
    }

    /**
     * A null DTO gives null. Unlike toDto there is no try/catch here, so exceptions from setters
     * or from the organisation mapper reach the caller unwrapped.
     */
    public SpiritUser fromDto(SpiritUserClientDto dto) {
        if (dto == null) {
            return null;
        }
        SpiritUser user = new SpiritUser();
        user.setDN(dto.getUserDN());
        user.setIdentityAssertion(dto.getBase64IdentityAssertion());
        user.setTreatmentRelationshipAssertion(dto.getBase64TreatmentRelationshipAssertion());

        // An organisation is mapped back only when the DTO carries one; otherwise the new user's
        // organisation is left unset. The login organisation is handled the same way.
        if (dto.getHomeOrganisation() != null) {
            Organization home_organisation = org_mapper.fromDto(dto.getHomeOrganisation());
            user.setOrganisation(home_organisation);
        }

        if (dto.getLoginOrganisation() != null) {
            Organization login_organisation = org_mapper.fromDto(dto.getLoginOrganisation());
            user.setLoginOrganisation(login_organisation);
        }

        // A login role is recorded only when both application and role are present. This mirrors
        // toDto, which sets both or neither.
        if (dto.getLoginApplication() != null && dto.getLoginRole() != null) {
            user.setRoleForModule(dto.getLoginApplication(), dto.getLoginRole());
        }

        // Always sets a list, which is empty when the DTO has no organisational roles, so the user
        // never receives null here.
        user.setOrganisationalRoles(getOrganisationalRoles(dto));

        // DATA
        user.setActiveUser(getValidValue(dto.isActiveUser()));
        // Both flags pass through getValidValue, so a null Boolean from the client becomes false
        // rather than causing an unboxing error.
        user.setLegalAuthenticator(getValidValue(dto.isLegalAuthenticator()));

        // For binary lists only the first element's length is checked; see isValidByteValue.
        if (isValidByteValue( dto.getAudio())) {
            user.setAudio(byteListToArray(dto.getAudio()));
        }
        // Strings that are null, empty or only whitespace, such as "   ", are skipped. The user
        // keeps its default instead of receiving a blank value. The same rule applies to every
        // guarded string field below.
        if (isValidValue(dto.getBusinessCategory())) {
            user.setBusinessCategory(dto.getBusinessCategory());
        }
        if (isValidValue(dto.getCarLicense())) {
            user.setCarLicense(dto.getCarLicense());
        }
        if (isValidValue(dto.getDepartmentNumber())) {
            user.setDepartmentNumber(dto.getDepartmentNumber());
        }
        if (isValidValue(dto.getDisplayName())) {
            user.setDisplayName(dto.getDisplayName());
        }
        if (isValidValue(dto.getEmployeeNumber())) {
            user.setEmployeeNumber(dto.getEmployeeNumber());
        }
        if (isValidValue(dto.getEmployeeType())) {
            user.setEmployeeType(dto.getEmployeeType());
        }
        if (isValidValue(dto.getGivenName())) {
            user.setGivenName(dto.getGivenName());
        }
        if (isValidValue(dto.getHomePhone())) {
            user.setHomePhone(dto.getHomePhone());
        }
        if (isValidValue(dto.getHomePostalAdress())) {
            user.setHomePostalAdress(dto.getHomePostalAdress());
        }
        if (isValidValue(dto.getInitials())) {
            user.setInitials(dto.getInitials());
        }
        if (isValidByteValue(dto.getJpegPhoto())) {
            user.setJpegPhoto(byteListToArray(dto.getJpegPhoto()));
        }
        if (isValidValue(dto.getLabeledURI())) {
            user.setUrl(dto.getLabeledURI());
        }
        if (isValidValue(dto.getMail())) {
            user.setEmail(dto.getMail());
        }
        if (isValidValue(dto.getManager())) {
            user.setManager(dto.getManager());
        }
        if (isValidValue(dto.getMobile())) {
            user.setMobile(dto.getMobile());
        }
        if (isValidValue(dto.getOrganisation())) {
            user.setO(dto.getOrganisation());
        }
        if (isValidValue(dto.getPager())) {
            user.setPager(dto.getPager());
        }
        if (isValidValue(dto.getPhoto())) {
            user.setPhoto(dto.getPhoto());
        }
        if (isValidValue(dto.getPreferredLanguage())) {
            user.setPreferredLanguage(dto.getPreferredLanguage());
        }
        if (isValidValue(dto.getRoomNumber())) {
            user.setRoomNumber(dto.getRoomNumber());
        }
        if (isValidValue(dto.getSecretary())) {
            user.setSecretary(dto.getSecretary());
        }
        // The uid is copied with no check, so a null or blank uid from the DTO is written to the
        // user as it is.
        user.setUid(dto.getUid());
        if (isValidByteValue(dto.getUserCertificate())) {
            user.setUserCertificate(byteListToArray(dto.getUserCertificate()));
        }
        if (isValidByteValue(dto.getUserPKCS12Certificate())) {
            user.setUserPKCS12Certificate(byteListToArray(dto.getUserPKCS12Certificate()));
        }
        if (isValidByteValue(dto.getUserSMIMECertificate())) {
            user.setUserSMIMECertificate(byteListToArray(dto.getUserSMIMECertificate()));
        }
        // This uses the List overload of isValidValue, which checks only that the list is non-null
        // and non-empty. It does not check the first element's length as isValidByteValue does.
        if (isValidValue(dto.getX500UniqueIdentifier())) {
            user.setX500UniqueIdentifier( byteListToArray(dto.getX500UniqueIdentifier()));
        }
        if (isValidValue(dto.getDestinationIndicator())) {
            user.setDestinationIndicator(dto.getDestinationIndicator());
        }
        if (isValidValue(dto.getFacsimileTelephoneNumber())) {
            user.setFacsimileTelephoneNumber(dto.getFacsimileTelephoneNumber());
        }
        if (isValidValue(dto.getInternationaliSDNNumber())) {
            user.setInternationaliSDNNumber(dto.getInternationaliSDNNumber());
        }
        if (isValidValue(dto.getLocality())) {
            user.setL( dto.getLocality());
        }
        if (isValidValue(dto.getOrganisationalUnit())) {
            user.setOu(dto.getOrganisationalUnit());
        }
        if (isValidValue(dto.getPhysicalDeliveryOfficeName())) {
            user.setPhysicalDeliveryOfficeName(dto.getPhysicalDeliveryOfficeName());
        }
        if (isValidValue(dto.getPostalAddress())) {
            user.setPostalAddress(dto.getPostalAddress());
        }
        if (isValidValue(dto.getPostalCode())) {
            user.setPostalCode(dto.getPostalCode());
        }
        if (isValidValue(dto.getPostOfficeBox())) {
            user.setPostOfficeBox(dto.getPostOfficeBox());
        }
        if (isValidValue(dto.getPreferredDeliveryMethod())) {
            user.setPreferredDeliveryMethod(dto.getPreferredDeliveryMethod());
        }
        if (isValidValue(dto.getRegisteredAddress())) {
            user.setRegisteredAddress(dto.getRegisteredAddress());
        }
        if (isValidValue(dto.getState())) {
            user.setSt(dto.getState());
        }
        if (isValidValue(dto.getStreet())) {
            user.setStreet(dto.getStreet());
        }
        if (isValidValue(dto.getTeletexTerminalIdentifier())) {
            user.setTeletexTerminalIdentifier(dto.getTeletexTerminalIdentifier());
        }
        if (isValidValue(dto.getTelexNumber())) {
            user.setTelexNumber(dto.getTelexNumber());
        }
        if (isValidValue(dto.getTitle())) {
            user.setTitle( dto.getTitle());
        }
        if (isValidValue(dto.getX121Address())) {
            user.setX121Address(dto.getX121Address());
        }
        // The single common name is wrapped in a one-element array to match the array that getCN()
        // returns.
        if (isValidValue(dto.getCommomName())) {
            user.setCN( new String[]{dto.getCommomName()});
        }
        if (isValidValue(dto.getSurname())) {
            user.setSN(dto.getSurname());
        }
        if (isValidValue(dto.getDescription())) {
            user.setDescription(dto.getDescription());
        }
        if (isValidValue(dto.getSeeAlso())) {
            user.setSeeAlso(dto.getSeeAlso());
        }
        if (isValidValue(dto.getTelephoneNumber())) {
            user.setTelephoneNumber(dto.getTelephoneNumber());
        }
        // The encoding is passed along whenever the password is non-blank, even if the encoding
        // itself is null.
        if (isValidValue(dto.getUserPassword())) {
            user.setUserPassword(dto.getUserPassword(), dto.getUserPasswordEncoding());
        }
        if (isValidValue(dto.getEntryCSN())) {
            user.setEntryCSN(dto.getEntryCSN());
        }
        if (isValidValue(dto.getModifiersName())) {
            user.setModifiersName(dto.getModifiersName());
        }
        if (isValidValue(dto.getModifyTimestamp())) {
            user.setModifyTimestamp(dto.getModifyTimestamp());
        }
        return user;
    }

    /**
     * A null role list gives an empty list, and a null module-role list gives an organisational
     * role with no module roles. A null module-role entry still adds an empty PolicyModuleRoles,
     * so the count is kept. Module names are lower-cased, so "RIS" is stored as "ris". A non-null
     * entry with a null module name throws a NullPointerException.
     */
    private ArrayList<OrganisationalRoles> getOrganisationalRoles(SpiritUserClientDto dto) {
        ArrayList<OrganisationalRoles> organisational_roles = new  ArrayList<OrganisationalRoles>();

        List<OrganisationalRolesClientDto> organisational_roles_dto = dto.getOrganisationalRoles();
        if (organisational_roles_dto == null) {
            return organisational_roles;
        }
        for (int i = 0; i < organisational_roles_dto.size(); i++) {
            OrganisationalRolesClientDto or_dto = organisational_roles_dto.get(i);
            OrganisationalRoles organisational_role = new OrganisationalRoles();
            organisational_role.setOrganisationName(or_dto.getOrganisationName());
            organisational_role.setOrganisationDN(or_dto.getOrganisationDN());

            ArrayList<PolicyModuleRoles> module_roles = new ArrayList<PolicyModuleRoles>();

            List<PolicyModuleRolesClientDto> module_roles_dto = or_dto.getModuleRoles();

            if (module_roles_dto != null) {
                for (int x = 0; x < module_roles_dto.size(); x++) {
                    PolicyModuleRolesClientDto pmr_dto = module_roles_dto.get(x);
                    PolicyModuleRoles module_role = new PolicyModuleRoles();
                    if (pmr_dto != null) {
                        module_role.setModule(pmr_dto.getModule().toLowerCase());
                        module_role.setRoles(pmr_dto.getRoles());
                    }
                    module_roles.add(module_role);
                }
            }
            organisational_role.setModuleRoles(module_roles);
            organisational_roles.add(organisational_role);
        }
        return organisational_roles;
    }

    /**
     * Maps null to false and otherwise unboxes, e.g. Boolean.TRUE gives true.
     */
    private boolean getValidValue(Boolean bool) {
        if (bool == null) {
            return false;
        } else {
            return bool.booleanValue();
        }
    }

    /**
     * Valid means non-null with at least one non-whitespace character: "" and " \t" fail, while "
     * a " passes.
     */
    private boolean isValidValue(String s) {
        return s!= null && s.trim().length() != 0;
    }

    /**
     * Valid means non-null with at least one element; the elements themselves are not inspected,
     * so {""} passes.
     */
    private boolean isValidValue(String[] s) {
        return s!= null && s.length != 0;
    }

    /**
     * Valid means non-null and non-empty; the elements are not inspected.
     */
    private boolean isValidValue(List<?> l) {
        return l!= null && l.size() != 0;
    }
    /**
     * Checks only the first element. A list of an empty array followed by {1,2} is rejected, while
     * {1} followed by an empty array is accepted. A null first element throws a
     * NullPointerException.
     */
    private boolean isValidByteValue(List<byte[]> l) {
        if (isValidValue(l)) {
            return l.get(0).length != 0;
        } else {
            return false;
        }
    }


    /**
     * Sized to the list and filled by reference, so the user shares the DTO's inner arrays, and
     * null elements stay null.
     */
    private byte[][] byteListToArray(List<byte[]> list) {
        byte[][] array = new byte[list.size()][];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
