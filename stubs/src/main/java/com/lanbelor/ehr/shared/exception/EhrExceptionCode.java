package com.lanbelor.ehr.shared.exception;

import java.io.Serializable;

/**
 * Stand-in for the host's error code: the class name of the cause and a short name.
 */
public class EhrExceptionCode implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final EhrExceptionCode LOGIN = new EhrExceptionCode("LOGIN", "Login");
    public static final EhrExceptionCode ORGMNG_SAVEORG = new EhrExceptionCode("ORGMNG_SAVEORG", "SaveOrganisation");
    public static final EhrExceptionCode ORGMNG_REMOVEORG = new EhrExceptionCode("ORGMNG_REMOVEORG", "RemoveOrganisation");
    public static final EhrExceptionCode ORGMNG_GETORGLIST = new EhrExceptionCode("ORGMNG_GETORGLIST", "GetOrganisationList");
    public static final EhrExceptionCode ORGMNG_GETORGFORNAME = new EhrExceptionCode("ORGMNG_GETORGFORNAME", "GetOrganisationForName");
    public static final EhrExceptionCode ORGMNG_GETORGFORDN = new EhrExceptionCode("ORGMNG_GETORGFORDN", "GetOrganisationForDN");
    public static final EhrExceptionCode ORGMNG_ADDPIDOMAIN = new EhrExceptionCode("ORGMNG_ADDPIDOMAIN", "AddPIDomain");

    private final String code;
    private final String name;

    public EhrExceptionCode() {
        this("UNKNOWN", "Unknown");
    }

    public EhrExceptionCode(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EhrExceptionCode && ((EhrExceptionCode) o).code.equals(code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return code;
    }
}
