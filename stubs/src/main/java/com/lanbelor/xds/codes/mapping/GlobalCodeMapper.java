package com.lanbelor.xds.codes.mapping;

import com.lanbelor.configuration.jboss.JBossConfigDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the global code mapper: the code map directory is "codemaps" in the settings
 * folder, and the code map NAME is its file "NAME.properties" (code=display), read on every call.
 */
public class GlobalCodeMapper {

    private static final GlobalCodeMapper INSTANCE = new GlobalCodeMapper();

    public static GlobalCodeMapper instance() {
        return INSTANCE;
    }

    public static GlobalCodeMapper getCodeMapper() {
        return INSTANCE;
    }

    public File getCodeMapDir() {
        return new File(JBossConfigDir.getJBossConfigDir(), "codemaps");
    }

    /**
     * @return the code map of the given name, or null when the directory has none
     */
    public CodeMap getCodeMap(String name) throws IOException {
        File file = new File(getCodeMapDir(), name + ".properties");
        if (!file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        InputStream in = new FileInputStream(file);
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        CodeMap codeMap = new CodeMap();
        for (String code : properties.stringPropertyNames()) {
            codeMap.put(code, new CodeItem(properties.getProperty(code)));
        }
        return codeMap;
    }
}
