package com.lanbelor.configuration;

/**
 * Stand-in for the configuration store's handle of one server configuration: its type, name and
 * version, and the configuration read for it.
 */
public class ConfigurationData {

    private final String type;
    private final String name;
    private final String version;
    private Configuration spiritConfigurationData = null;

    public ConfigurationData(String type, String name, String version) {
        this.type = type;
        this.name = name;
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public Configuration getSpiritConfigurationData() {
        return spiritConfigurationData;
    }

    public void setSpiritConfigurationData(Configuration spiritConfigurationData) {
        this.spiritConfigurationData = spiritConfigurationData;
    }
}
