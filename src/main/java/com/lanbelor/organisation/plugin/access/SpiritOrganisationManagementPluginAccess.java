/*
 * Declares a plugin contract for organisation management, in which every lookup, list, save and
 * removal takes the same organisation request type and domain registration uses its own request
 * type; each operation may fail with EhrException.
 */
package com.lanbelor.organisation.plugin.access;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.organisation.plugin.request.SpiritDomainRequest;
import com.lanbelor.organisation.plugin.request.SpiritOrganisationRequest;
import com.lanbelor.organisation.plugin.response.SpiritDomainResponse;
import com.lanbelor.organisation.plugin.response.SpiritOrganisationMultiResponse;
import com.lanbelor.organisation.plugin.response.SpiritOrganisationResponse;

public interface SpiritOrganisationManagementPluginAccess extends EhrBasePluginAccess {

    SpiritOrganisationResponse saveOrganisation(SpiritOrganisationRequest request) throws EhrException;

    /**
     * Returns nothing, so a caller learns of a failed removal only through EhrException.
     */
    void removeOrganisation(SpiritOrganisationRequest request) throws EhrException;

    SpiritOrganisationMultiResponse getOrganisationList(SpiritOrganisationRequest request) throws EhrException;

    /**
     * Shares its result type with the full list.
     */
    SpiritOrganisationMultiResponse getOrganisationChildList(SpiritOrganisationRequest request) throws EhrException;

    SpiritOrganisationResponse getOrganisationForName(SpiritOrganisationRequest request) throws EhrException;

    SpiritOrganisationResponse getOrganisationForDN(SpiritOrganisationRequest request) throws EhrException;

    /**
     * Uses the domain request and response types.
     */
    SpiritDomainResponse addPIDomain(SpiritDomainRequest request) throws EhrException;

}
