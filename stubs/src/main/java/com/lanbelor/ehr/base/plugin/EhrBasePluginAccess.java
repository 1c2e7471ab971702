package com.lanbelor.ehr.base.plugin;

/**
 * Stand-in for the host's plugin interface: what a session hands out for a plugin name.
 */
public interface EhrBasePluginAccess {

    String getPluginName();
}
