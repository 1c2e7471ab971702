package com.lanbelor.authorization.plugin.access;

import com.lanbelor.authorization.plugin.request.SpiritEhrAuthorizationRequest;
import com.lanbelor.authorization.plugin.response.SpiritAuthorizationResponse;
import com.lanbelor.authorization.plugin.response.SpiritEhrAuthorizationResponse;
import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.tmed.archive.log.transaction.Transaction;

public interface SpiritEhrAuthorizationPluginAccess extends EhrBasePluginAccess
{

  /**
   * Get the user authorization.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritEhrAuthorizationResponse contain the user authorization, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritEhrAuthorizationResponse getEhrAuthorization(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to insert document into Doucment feed.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasDocumentFeedInsert(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to do attestation on behalf of into Doucment feed.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasDocumentFeedAttestionOnBehalfOf(
      SpiritEhrAuthorizationRequest request, Transaction t) throws EhrException;

  /**
   * Get the user is allowed to insert XDR document into Doucment feed.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasDocumentFeedXdr(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to insert addendum document into Doucment feed.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasDocumentFeedAddendum(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to insert replacement document into Doucment feed.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasDocumentFeedReplacement(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to transform document into Doucment feed.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasDocumentFeedTransform(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to storno document into Doucment feed.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasDocumentFeedStorno(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to read document tree.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasDocumentTreeVisibility(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to read document meta data.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasDocumentRetrieveAccess(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to print document.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasDocumentPrint(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to edit configuration.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasConfigurationGui(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to query document.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasDocumentQuery(SpiritEhrAuthorizationRequest request, Transaction t)
      throws EhrException;

  /**
   * Get the user is allowed to deprecate document.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasDocumentFeedDeprecate(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to approve document.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasDocumentFeedApprove(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to export document.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasDocumentExport(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to import document.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasDocumentImport(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to do patient query.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasPatientQuery(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to do patient query in Remote.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasPatientQueryRemote(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to insert Patient Identity Feed.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasPatientIdentityFeedInsert(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to merge Patient Identity Feed.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasPatientIdentityFeedMerge(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to update Patient Identity Feed.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasPatientIdentityFeedUpdate(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to link Patient Identity Feed.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasPatientIdentityFeedLink(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to insert death Patient Identity Feed.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasPatientIdentityFeedDeath(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to do doubletten management.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasDoublettenManagement(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to do doubletten management, declare different.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasDoublettenManagementDeclareDifferent(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to do doubletten management, undeclare different.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasDoublettenManagementUndeclareDifferent(
      SpiritEhrAuthorizationRequest request, Transaction t) throws EhrException;

  /**
   * Get the user is allowed to do patient audit report.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasPatientAuditReport(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to do patient consent query.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasPatientConsentQuery(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Get the user is allowed to do patient consent edit.
   * @param request - SpiritEhrAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action, null if not.
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasPatientConsentEdit(SpiritEhrAuthorizationRequest request,
      Transaction t) throws EhrException;

}
