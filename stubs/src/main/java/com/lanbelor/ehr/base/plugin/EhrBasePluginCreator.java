package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.tmed.archive.log.transaction.Transaction;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's plugin creator: the host registers it with the plugin's configuration
 * and handlers, asks it for one plugin per session, and tells it once that the application started.
 */
public abstract class EhrBasePluginCreator {

    private EhrConfigBase configuration = null;
    @SuppressWarnings("rawtypes")
    private final Map<String, Class<? extends EhrBasePluginHandler>> handlers = new HashMap<String, Class<? extends EhrBasePluginHandler>>();

    public void setConfiguration(EhrConfigBase configuration) {
        this.configuration = configuration;
    }

    @SuppressWarnings("rawtypes")
    public void addHandler(String name, Class<? extends EhrBasePluginHandler> handlerClass) {
        handlers.put(name, handlerClass);
    }

    protected abstract EhrBasePlugin<?> createPlugin(EhrSessionBase session) throws EhrException, Exception;

    protected void notifyAppStarted(Transaction t) throws EhrException, Exception {
    }

    public EhrBasePlugin<?> newPlugin(EhrSessionBase session) throws Exception {
        EhrBasePlugin<?> plugin = createPlugin(session);
        plugin.bind(configuration, handlers);
        return plugin;
    }

    public void appStarted(Transaction t) throws Exception {
        notifyAppStarted(t);
    }
}
