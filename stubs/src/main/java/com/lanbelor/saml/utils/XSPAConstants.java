package com.lanbelor.saml.utils;

/**
 * Stand-in for the SAML library's constants: the attribute names (XSPA, XACML, epSOS) and code
 * systems that the issuers write and the parsers read.
 */
public class XSPAConstants {

    public static final String SUBJECT = "urn:oasis:names:tc:xspa:1.0:subject:subject-id";
    public static final String ROLE = "urn:oasis:names:tc:xacml:2.0:subject:role";
    public static final String ORGANIZATION = "urn:oasis:names:tc:xspa:1.0:subject:organization";
    public static final String ORGANIZATION_ID = "urn:oasis:names:tc:xspa:1.0:subject:organization-id";
    public static final String PURPOSE_OF_USE = "urn:oasis:names:tc:xspa:1.0:subject:purposeofuse";
    public static final String LOCALITY = "urn:oasis:names:tc:xspa:1.0:environment:locality";
    public static final String RESOURCE_ID = "urn:oasis:names:tc:xacml:2.0:resource:resource-id";
    public static final String EPSOS_SPECIALITY = "urn:epsos:names:wp3.4:subject:clinical-speciality";
    public static final String EPSOS_FACILITY_TYPE = "urn:epsos:names:wp3.4:subject:healthcare-facility-type";

    public static final String ATTRNAME_FORMAT_URI = "urn:oasis:names:tc:SAML:2.0:attrname-format:uri";
    public static final String NAMEID_UNSPECIFIED = "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified";
    public static final String AUTHN_UNSPECIFIED = "urn:oasis:names:tc:SAML:2.0:ac:classes:unspecified";
    public static final String AUTHN_PREVIOUS_SESSION = "urn:oasis:names:tc:SAML:2.0:ac:classes:PreviousSession";
    public static final String CM_BEARER = "urn:oasis:names:tc:SAML:2.0:cm:bearer";

    public static final String HL7_NS = "urn:hl7-org:v3";
    /** SNOMED CT: the code system of the XUA++ role codes. */
    public static final String SNOMED_CT = "2.16.840.1.113883.6.96";
    /** ELGA health care provider roles: the code system of the ELGA role codes. */
    public static final String ELGA_ROLES = "1.2.40.0.34.5.3";
}
