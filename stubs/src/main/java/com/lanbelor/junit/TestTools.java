package com.lanbelor.junit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the test support library's base class: test data read from the classpath.
 */
public class TestTools {

    /**
     * @return the classpath resource, e.g. "testData/jaas.conf"
     */
    public static InputStream getInputStream(String resource) throws IOException {
        InputStream in = TestTools.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new IOException("Test resource " + resource + " not found");
        }
        return in;
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] getBytes(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toByteArray();
        }
    }

    public static Properties readJUnitProperties(String resource) throws IOException {
        Properties properties = new Properties();
        try (InputStream in = getInputStream(resource)) {
            properties.load(in);
        }
        return properties;
    }
}
