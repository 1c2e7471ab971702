package com.lanbelor.generalpurpose.utils.filesystem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Stand-in for the file system helpers of the general-purpose library.
 */
public class FileSystemUtil {

    /**
     * @return a stream of the named resource on the classpath
     */
    public static InputStream streamFromResource(String name) throws IOException {
        InputStream in = FileSystemUtil.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new FileNotFoundException("resource not found on the classpath: " + name);
        }
        return in;
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readBytesFromStream(InputStream in) throws IOException {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    public static void writeBytesToFile(File file, byte[] bytes) throws IOException {
        Files.write(file.toPath(), bytes);
    }
}
