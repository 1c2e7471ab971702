/*
 * Converts an LDAP Organization to the client-side SpiritOrganisationClientDto and back. toDto
 * copies the standard attributes one by one, then reads OID, e-mail, URL, ID issuer and
 * displayable through an ExtendedOrganisation wrapped around the same object. fromDto does the
 * reverse. It skips null, blank or empty values, so the new Organization keeps its defaults for
 * those fields, and it returns the ExtendedOrganisation wrapper. Passwords are held as a list of
 * byte arrays in the DTO and as a String array in the Organization. The two helpers convert
 * between these forms using the platform default charset.
 */
package com.lanbelor.organisation.dto;

import com.lanbelor.ldap.objectclass.core.Organization;
import com.lanbelor.organisation.dataobject.ExtendedOrganisation;
import com.tmed.cldto.base.creator.DtoGroupCreatorFacCl;
import com.tmed.cldtouser.SpiritOrganisationClientDto;
import com.tmed.cldtouser.creator.DtoCreatorFacClUSER;
import com.tmed.cldtouser.shared.DtoInfoFacUSER;

import java.util.ArrayList;
import java.util.List;

/**
 * This class converts between {@link Organization} and
 * {@link SpiritOrganisationClientDto}.
 * 
 */
public class SpiritOrganisationClientDtoMapper {

	/**
	 * Ensure that the DTO creation facility is registered.
	 */
	
	static {
		
        // Runs once, when the class is first initialized. Any exception is only printed, so class
        // loading still succeeds and the conversions run even if registration failed.
        try {
            DtoInfoFacUSER.getInstance();
            DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClUSER());
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
    /**
     * Converts from {@link Organization} to {@link SpiritOrganisationClientDto}.
     * <p>
     * Please note, that this conversion ignores the attributes
     * <ul>
     * <li>associatedName</li>
     * <li>dmdName</li>
     * <li>jpegPhoto</li>
     * <li>objectClass</li>
     * <li>userCertificate</li>
     * </ul>
     * 
     * @param org the organisation to convert
     * @return the client-side {@link SpiritOrganisationClientDto}
     */   
	public SpiritOrganisationClientDto toDto(final Organization org) {

        // A null input gives null instead of an exception.
        if (org == null) {
            return null;
        }

        SpiritOrganisationClientDto dto = new SpiritOrganisationClientDto();

        dto.setBusinessCategory(org.getBusinessCategory());
        dto.setDestinationIndicator(org.getDestinationIndicator());
        dto.setFacsimileTelephoneNumber(org.getFacsimileTelephoneNumber());
        dto.setInternationaliSDNNumber(org.getInternationaliSDNNumber());
        dto.setLocality(org.getL());
        dto.setOrganisationDN(org.getDN());
        // Takes only the first value of the multi-valued o attribute. If getO() returns null or an
        // empty array, this line throws.
        dto.setOrganisationName(org.getO()[0]);
        dto.setPhysicalDeliveryOfficeName(org.getPhysicalDeliveryOfficeName());
        dto.setPostalAddress(org.getPostalAddress());
        dto.setPostalCode(org.getPostalCode());
        dto.setPostOfficeBox(org.getPostOfficeBox());
        dto.setPreferredDeliveryMethod(org.getPreferredDeliveryMethod());
        dto.setRegisteredAddress(org.getRegisteredAddress());
        dto.setSearchGuide(org.getSearchGuide());
        dto.setSeeAlso(org.getSeeAlso());
        dto.setState(org.getSt());
        dto.setStreet(org.getStreet());
        dto.setTelephoneNumber(org.getTelephoneNumber());
        dto.setTeletexTerminalIdentifier(org.getTeletexTerminalIdentifier());
        dto.setTelexNumber(org.getTelexNumber());
        // getUserPassword() must not be null here, because arrayToByteArrayList reads array.length
        // without a null check.
        dto.setUserPassword(arrayToByteArrayList(org.getUserPassword()));
        dto.setX121Address(org.getX121Address());
        
        // Created after the base fields are copied. The derived values below are read through this
        // wrapper of the same org.
        ExtendedOrganisation eo = new ExtendedOrganisation(org);
        
        dto.setOid(eo.getOID());
        dto.setEmail(eo.getEMail());
        dto.setUrl(eo.getURL());
        dto.setIdIssuer(eo.getIDIssuer());
        dto.setDisplayable(eo.isDisplayable());
        
        return dto;        
	}

    /**
     * Encodes each password string with the platform default charset, keeping order. An input of
     * length 0 gives an empty list.
     */
    private ArrayList<byte[]> arrayToByteArrayList(String[] array) {
    	
    	ArrayList<byte[]> list = new ArrayList<byte[]>();
    	
    	for (int i = 0; i < array.length; i++) {
			list.add(array[i].getBytes());
		}
    	
    	return list;
    }

	/**
	 * Converts from {@link SpiritOrganisationClientDto} to {@link Organization}.
	 * 
	 * @param dto the dto to convert
	 * @return a converted object of the {@link Organization}
	 */
    public Organization fromDto(final SpiritOrganisationClientDto dto) {
        
    	if (dto == null) {
            return null;
        }

        Organization org = new Organization();

        // Each attribute is set only when isValidValue passes. For example, a locality of "  "
        // trims to length 0 and is skipped, so setL is never called.
        if (isValidValue(dto.getBusinessCategory())) {
        	org.setBusinessCategory(dto.getBusinessCategory());
        }
        
        if (isValidValue(dto.getDestinationIndicator())) {
        	org.setDestinationIndicator(dto.getDestinationIndicator());
        }
        
        if (isValidValue(dto.getFacsimileTelephoneNumber())) {
        	org.setFacsimileTelephoneNumber(dto.getFacsimileTelephoneNumber());
        }
        
        if (isValidValue(dto.getInternationaliSDNNumber())) {
        	org.setInternationaliSDNNumber(dto.getInternationaliSDNNumber());
        }
        
        if (isValidValue(dto.getLocality())) {
        	org.setL(dto.getLocality());
        }
        
        if (isValidValue(dto.getOrganisationDN())) {
        	org.setDN(dto.getOrganisationDN());
        }
        
        if (isValidValue(dto.getOrganisationName())) {
        	// Wraps the single name in a one-element array, the reverse of toDto taking element 0.
        	org.setO(new String[]{dto.getOrganisationName()});
        }
        
        if (isValidValue(dto.getPhysicalDeliveryOfficeName())) {
        	org.setPhysicalDeliveryOfficeName(dto.getPhysicalDeliveryOfficeName());
        }
        
        if (isValidValue(dto.getPostalAddress())) {
        	org.setPostalAddress(dto.getPostalAddress());
        }
        
        if (isValidValue(dto.getPostalCode())) {
        	org.setPostalCode(dto.getPostalCode());
        }
        
        if (isValidValue(dto.getPostOfficeBox())) {
        	org.setPostOfficeBox(dto.getPostOfficeBox());
        }
        
        if (isValidValue(dto.getPreferredDeliveryMethod())) {
        	org.setPreferredDeliveryMethod(dto.getPreferredDeliveryMethod());
        }
        
        if (isValidValue(dto.getRegisteredAddress())) {
        	org.setRegisteredAddress(dto.getRegisteredAddress());
        }
        
        if (isValidValue(dto.getSearchGuide())) {
        	org.setSearchGuide(dto.getSearchGuide());
        }
        
        if (isValidValue(dto.getSeeAlso())) {
        	org.setSeeAlso(dto.getSeeAlso());
        }
        
        if (isValidValue(dto.getState())) {
        	org.setSt(dto.getState());
        }
        
        if (isValidValue(dto.getStreet())) {
        	org.setStreet(dto.getStreet());
        }
        
        if (isValidValue(dto.getTelephoneNumber())) {
        	org.setTelephoneNumber(dto.getTelephoneNumber());
        }
        
        if (isValidValue(dto.getTeletexTerminalIdentifier())) {
        	org.setTeletexTerminalIdentifier(dto.getTeletexTerminalIdentifier());
        }
        
        if (isValidValue(dto.getTelexNumber())) {
        	org.setTelexNumber(dto.getTelexNumber());
        }
        
        if (isValidValue(dto.getUserPassword())) {
        	org.setUserPassword(byteListToArray(dto.getUserPassword()) , null);
        }
        
        if (isValidValue(dto.getX121Address())) {
        	org.setX121Address(dto.getX121Address());
        }
        
        // Wrapped only after all base attributes are set. The extended setters below act on this
        // wrapper, which is also the value returned.
        ExtendedOrganisation eo = new ExtendedOrganisation(org);
        
        if (isValidValue(dto.getOid())) {
        	eo.setOID(dto.getOid());
        }

        if (isValidValue(dto.getIdIssuer())) {
        	eo.setIDIssuer(dto.getIdIssuer());
        }
        
        if (isValidValue(dto.getUrl())) {
        	eo.setURL(dto.getUrl());
        }
        
        if (isValidValue(dto.getEmail())) {
        	eo.setEMail(dto.getEmail());
        }
        
        // Unlike the other fields, displayable is always copied, with no validity check.
        eo.setDisplayable(dto.isDisplayableBooleanValue());

        return eo;
    }

	/**
	 * A string is valid when it is non-null and still has characters after trim(). For example,
	 * "\t " is invalid and " a " is valid.
	 */
	private boolean isValidValue(final String s) {
		
		return (s != null && s.trim().length() != 0);
	}

	private boolean isValidValue(final String[] s) {
		
		return (s != null && s.length != 0);
	}

	private boolean isValidValue(final List<?> l) {
		
		return (l != null && l.size() != 0);
	}
 	
    /**
     * Decodes each byte array with the platform default charset. Under the same charset this is
     * the inverse of arrayToByteArrayList.
     */
    private String[] byteListToArray(List<byte[]> list) {
    	
    	String[] array = new String[list.size()];
    	
    	for(int i = 0 ; i < list.size(); ++i) {
    		array[i] = new String(list.get(i));
    	}
    	
    	return array;
    }
}
