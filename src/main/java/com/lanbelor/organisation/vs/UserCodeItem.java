/*
 * Turns a directory user DTO into a value-set code. The constructor copies the uid, names, title,
 * description and legal-authenticator flag into string attributes, then clears photo and
 * certificate data on the held DTO. reCreate builds a new item from the held DTO, then replaces
 * its attributes with this item's, so attribute changes made after construction carry over.
 */
package com.lanbelor.organisation.vs;

import com.lanbelor.codesystem.model.COB;
import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.tmed.cldtouser.SpiritUserClientDto;

/**
 * Representation of a user within the directory, keyed by its uid(s)
 * 
 * 
 */
public class UserCodeItem extends CodeImpl {

	private static final long serialVersionUID = -5313321077448120848L;
	private SpiritUserClientDto dto = null;

	public UserCodeItem() {
		super();
	}

	public UserCodeItem(SpiritUserClientDto clDto) {
		super();
		this.dto = clDto;
		// The key joins every uid into one string, passing "," as the separator to COB.array2Str.
		this.setAttribute("key", COB.array2Str(clDto.getUid(), ","));
		String display = COB.array2Str(clDto.getDescription(), " ").trim();
		// When the description is blank after trimming, display falls back to title, given name
		// and surname joined by spaces, for example "Dr", "Anna", "Berg" gives "Dr Anna Berg"; the
		// fallback text itself is not trimmed.
		this.setAttribute("display", display.length() == 0 ? COB.array2Str(clDto.getTitle(), " ") + " "
				+ COB.array2Str(clDto.getGivenName(), " ") + " " + COB.array2Str(clDto.getSurname(), " ") : display);
		// Uses the same rule as display, so display and description always hold the same text.
		String dsc = COB.array2Str(clDto.getDescription(), " ").trim();
		this.setAttribute("description", dsc.length() == 0 ? COB.array2Str(clDto.getTitle(), " ") + " "
				+ COB.array2Str(clDto.getGivenName(), " ") + " " + COB.array2Str(clDto.getSurname(), " ") : dsc);
		this.setAttribute("title", COB.array2Str(clDto.getTitle(), " "));
		this.setAttribute("surname", COB.array2Str(clDto.getSurname(), " "));
		this.setAttribute("givenname", COB.array2Str(clDto.getGivenName(), " "));
		this.setAttribute("legalAuthenticator", clDto.isLegalAuthenticatorBooleanValue() + "");
		// The held DTO is the caller's own object, so clearing here also clears the photo and
		// certificates there; this runs after all attributes are read, so none of them depend on
		// the removed data.
		dto.setJpegPhoto(null);

		// strip binary data (photo, certificates) from the held dto
		if (dto.getUserCertificate() != null && dto.getUserCertificate().size() != 0) {
			dto.setUserCertificate(null);
		}
		dto.setUserPKCS12Certificate(null);
		dto.setUserSMIMECertificate(null);

	}

	/**
	 * @return Returns the dto.
	 */
	public SpiritUserClientDto getDto() {
		return dto;
	}

	/**
	 * @param dto
	 *            The dto to set.
	 */
	public void setDto(SpiritUserClientDto dto) {
		this.dto = dto;
	}

	public Code reCreate() {
		UserCodeItem ci = new UserCodeItem(dto);
		ci.setAttributes(this.getAttributes());
		return ci;
	}
}
