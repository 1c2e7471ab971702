package com.lanbelor.authorization.tool;

import com.lanbelor.authentication.plugin.access.JalriRoPluginAccess;
import com.lanbelor.authorization.plugin.access.SpiritEhrAuthorizationPluginAccess;
import com.lanbelor.authorization.plugin.request.SpiritEhrAuthorizationRequest;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.tmed.archive.log.transaction.Transaction;
import com.tmed.cldtouser.SpiritUserClientDto;

/**
 * This class is a little tool to encapsulate the interaction with the 
 * authorization plugin.
 *
 */
public class AuthorizationTool {

    /**
     * Session and transaction are kept so every check runs against the same session and is logged
     * under the same transaction.
     */
    private EhrSessionBase session = null;
    private Transaction t = null;
    private SpiritUserClientDto usr = null;
    
    /**
     * Constructor
     * @param session The ehr session object
     * @param t A transaction object
     * @throws EhrException 
     */
    public AuthorizationTool(final EhrSessionBase session, final Transaction t) throws EhrException {
        this.session = session;
        this.t = t;
        // The logged-in user is resolved once, here, and every later check uses this snapshot
        // rather than asking the authentication plugin again.
        usr = _authenticationPlugin().getLoggedInUser().getUser();
    }
 
    /**
     * Get the authorization plugin.
     * @return The plugin
     * @throws EhrException 
     */
    private SpiritEhrAuthorizationPluginAccess _authorizationPlugin() throws EhrException {
        // The plugin is looked up by name on each call, so the name must match the one the plugin
        // is registered under.
        return (SpiritEhrAuthorizationPluginAccess) session.getPluginAccess("SpiritEhrAuthorizationPlugin");
    }
    
    /**
     * Get the authentication plugin.
     * @return The plugin
     * @throws EhrException 
     */
    private JalriRoPluginAccess _authenticationPlugin() throws EhrException {
        return (JalriRoPluginAccess) session.getPluginAccess("JalriRoPlugin");
    }    
    
    /**
     * Check user and users organization against document query
     * @return True is allowed
     * @throws EhrException 
     */
    public boolean hasDocumentQuery() throws EhrException {
        // Only the user is filled in; the other fields stay null. The (String) cast picks the
        // constructor overload whose fifth parameter is a String, since a bare null would be
        // ambiguous.
        SpiritEhrAuthorizationRequest authRq = new SpiritEhrAuthorizationRequest(usr, null, null, null, (String) null, null);
        return _authorizationPlugin().hasDocumentQuery(authRq, t).isAllowed();
    }
        
    /**
     * Check user and users organization against patient query
     * @return True is allowed
     * @throws EhrException 
     */
    public boolean hasPatientQuery() throws EhrException {
        SpiritEhrAuthorizationRequest authRq = new SpiritEhrAuthorizationRequest(usr, null, null, null, (String) null, null);
        return _authorizationPlugin().hasPatientQuery(authRq, t).isAllowed();
    }

    /**
     * Check user and users organization against patient query remote
     * @return True is allowed
     * @throws EhrException 
     */
    public boolean hasPatientQueryRemote() throws EhrException {
        SpiritEhrAuthorizationRequest authRq = new SpiritEhrAuthorizationRequest(usr, null, null, null, (String) null, null);
        return _authorizationPlugin().hasPatientQueryRemote(authRq, t).isAllowed();
    }
}
