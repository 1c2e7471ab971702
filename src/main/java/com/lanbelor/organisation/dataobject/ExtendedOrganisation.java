package com.lanbelor.organisation.dataobject;

import com.lanbelor.ldap.objectclass.core.Organization;

/**
 * An organisation with the values this project keeps beyond the "organization" object class, in
 * the auxiliary class spiritOrganisation: OID, e-mail, URL, ID issuer and whether it is shown in
 * selections. It shares the attributes of the organisation it is made from, so what is set here
 * is set there too.
 */
public class ExtendedOrganisation extends Organization {

	public static final String OBJECT_CLASS = "spiritOrganisation";

	public ExtendedOrganisation(Organization organisation) {
		super(organisation.getDN(), organisation.getLdapAttributes());
		setParentOrganisation(organisation.getParentOrganisation());
		setOrganisationalUnits(organisation.getOrganisationalUnits());
		addValue("objectClass", OBJECT_CLASS);
	}

	public String getOID() {
		return getValue("spiritOID");
	}

	public void setOID(String oid) {
		setValues("spiritOID", new String[] { oid });
	}

	public String getEMail() {
		return getValue("mail");
	}

	public void setEMail(String email) {
		setValues("mail", new String[] { email });
	}

	public String getURL() {
		return getValue("labeledURI");
	}

	public void setURL(String url) {
		setValues("labeledURI", new String[] { url });
	}

	public String getIDIssuer() {
		return getValue("spiritIDIssuer");
	}

	public void setIDIssuer(String id_issuer) {
		setValues("spiritIDIssuer", new String[] { id_issuer });
	}

	public boolean isDisplayable() {
		return "TRUE".equalsIgnoreCase(getValue("spiritDisplayable"));
	}

	public void setDisplayable(boolean displayable) {
		setValues("spiritDisplayable", new String[] { displayable ? "TRUE" : "FALSE" });
	}
}
