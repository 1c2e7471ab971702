package com.lanbelor.organisation.vs;

import com.lanbelor.valueset.model.impl.CodeImpl;
import com.lanbelor.valueset.model.interfaces.Code;
import com.tmed.cldtouser.SpiritOrganisationClientDto;

/**
 * Representation of an Organisation or group within the directory In SPIRIT
 * represented by an OID if available or the Name-String, if Alias
 * 
 * 
 */
public class OrgCodeItem extends CodeImpl {

	private static final long serialVersionUID = -5313321077448120848L;
	private SpiritOrganisationClientDto dto = null;

	public OrgCodeItem() {
		super();
	}

	/**
	 * clDto must not be null, because it is read at once.
	 */
	public OrgCodeItem(SpiritOrganisationClientDto clDto) {
		super();
		this.dto = clDto;
		// The key is the OID when present, otherwise the organisation name, which is how aliases
		// without an OID are keyed.
		this.setAttribute("key", dto.getOid() == null ? dto.getOrganisationName() : dto.getOid());
		this.setAttribute("oidExt", dto.getOidExt());
		this.setAttribute("display", clDto.getOrganisationName());
		this.setAttribute("value", clDto.getOrganisationName());
		this.setAttribute("displayable", clDto.isDisplayableBooleanValue() + "");
	}

	/**
	 * @return Returns the dto.
	 */
	public SpiritOrganisationClientDto getDto() {
		return dto;
	}

	/**
	 * @param dto
	 *            The dto to set.
	 */
	public void setDto(SpiritOrganisationClientDto dto) {
		this.dto = dto;
	}

	/**
	 * Rebuilds from the same dto, then replaces the derived attributes with this item's current
	 * ones, so later attribute edits carry over.
	 */
	public Code reCreate() {
		OrgCodeItem ci = new OrgCodeItem(dto);
		ci.setAttributes(this.getAttributes());
		return ci;
	}
}
