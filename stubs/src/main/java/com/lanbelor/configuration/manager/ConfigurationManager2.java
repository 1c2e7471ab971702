package com.lanbelor.configuration.manager;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.jboss.JBossConfigDir;
import com.tmed.archive.log.transaction.Transaction;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Stand-in for the configuration store: a server configuration is the XML document
 * "configuration/&lt;type&gt;/&lt;name&gt;_&lt;version&gt;.xml" in the settings folder.
 */
public class ConfigurationManager2 {

    private static File fileOf(ConfigurationData cd) {
        return new File(JBossConfigDir.getJBossConfigDir(), "configuration" + File.separatorChar + cd.getType()
                + File.separatorChar + cd.getName() + "_" + cd.getVersion() + ".xml");
    }

    /**
     * Reads the stored document into the given data.
     * @return the given data, its configuration set
     */
    public ConfigurationData getServerConfiguration(ConfigurationData cd) throws Exception {
        cd.setSpiritConfigurationData(new Configuration(
                DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fileOf(cd))));
        return cd;
    }

    /**
     * Stores the data's configuration document, replacing the stored one.
     */
    public void writeConfiguration(ConfigurationData cd, Transaction t) throws Exception {
        TransformerFactory.newInstance().newTransformer().transform(
                new DOMSource(cd.getSpiritConfigurationData().getDocument()), new StreamResult(fileOf(cd)));
    }
}
