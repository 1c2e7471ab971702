package com.lanbelor.authorization.plugin.access;

import com.lanbelor.authorization.plugin.request.SpiritAuthorizationMultiRequest;
import com.lanbelor.authorization.plugin.request.SpiritAuthorizationRequest;
import com.lanbelor.authorization.plugin.response.SpiritAuthorizationMultiResponse;
import com.lanbelor.authorization.plugin.response.SpiritAuthorizationResponse;
import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.tmed.archive.log.transaction.Transaction;

public interface SpiritAuthorizationPluginAccess extends EhrBasePluginAccess
{

  /**
   * Checks if the user has access to action on module.
   * @param request - SpiritAuthorizationRequest .
   * @return SpiritAuthorizationResponse contain user authorizations to action
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationResponse hasAccessTo(SpiritAuthorizationRequest request,
      Transaction t) throws EhrException;

  /**
   * Checks if the user has access to actions on module.
   * @param request - SpiritAuthorizationMultiRequest .
   * @return SpiritAuthorizationMultiResponse contain user authorizations to actions
   * @throws EhrException own implementation of {@link java.lang.Exception}
   */
  public SpiritAuthorizationMultiResponse hasMultiAccessTo(SpiritAuthorizationMultiRequest request,
      Transaction t) throws EhrException;

}
