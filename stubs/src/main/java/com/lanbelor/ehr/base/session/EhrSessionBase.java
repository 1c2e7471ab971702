package com.lanbelor.ehr.base.session;

import com.lanbelor.ehr.base.interfaces.EhrBaseUser;
import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.EhrBasePluginCreator;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.tmed.archive.log.transaction.Transaction;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's session: its id, the logged-in user, and one plugin per registered
 * plugin name, made by that plugin's creator when first asked for.
 */
public class EhrSessionBase {

    private final EhrApplication application;
    private final String sessionId;
    private volatile EhrBaseUser usr = null;
    private volatile boolean loginFinished = false;
    private final Map<String, EhrBasePlugin<?>> plugins = new HashMap<String, EhrBasePlugin<?>>();

    EhrSessionBase(EhrApplication application, String sessionId) {
        this.application = application;
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public EhrBaseUser getUsr() {
        return usr;
    }

    public void setUsr(EhrBaseUser usr) {
        this.usr = usr;
        this.loginFinished = false;
    }

    /**
     * Marks the login of the session's user as complete.
     */
    public void loginFinished() {
        loginFinished = usr != null;
    }

    public boolean isLoginFinished() {
        return loginFinished;
    }

    public EhrBasePluginAccess getPluginAccess(String name) throws EhrException {
        return getPluginAccess(name, null);
    }

    public synchronized EhrBasePluginAccess getPluginAccess(String name, Transaction t) throws EhrException {
        EhrBasePlugin<?> plugin = plugins.get(name);
        if (plugin == null) {
            EhrBasePluginCreator creator = application.getPluginCreator(name);
            if (creator == null) {
                throw new EhrException(new EhrExceptionCode("PLUGIN_NOT_FOUND", "PluginNotFound"), "No plugin '" + name + "' registered");
            }
            try {
                plugin = creator.newPlugin(this);
            } catch (EhrException e) {
                throw e;
            } catch (Exception e) {
                throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
            }
            plugins.put(name, plugin);
            if (t != null) {
                t.addFine("plugin " + name + " created for session " + sessionId);
            }
        }
        return plugin;
    }
}
