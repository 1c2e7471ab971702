package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.lanbelor.ehr.base.session.EhrSessionBase;

/**
 * Stand-in for the host's plugin handler base: a handler works for one plugin, on its session and
 * configuration.
 */
public abstract class EhrBasePluginHandler<C extends EhrConfigBase> {

    private EhrBasePlugin<C> plugin = null;

    protected abstract String getHandlerName();

    void bind(EhrBasePlugin<C> plugin) {
        this.plugin = plugin;
    }

    public EhrSessionBase getSession() {
        return plugin == null ? null : plugin.getSession();
    }

    public C getConfiguration() {
        return plugin == null ? null : plugin.getConfiguration();
    }
}
