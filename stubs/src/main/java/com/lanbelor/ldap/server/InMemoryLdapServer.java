package com.lanbelor.ldap.server;

import com.lanbelor.ldap.connection.config.LdapConfiguration;
import com.lanbelor.ldap.connection.config.LdapConfigurationReader;
import com.unboundid.ldap.listener.Base64PasswordEncoderOutputFormatter;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.UnsaltedMessageDigestInMemoryPasswordEncoder;
import com.unboundid.ldap.sdk.schema.Schema;
import com.unboundid.ldif.LDIFReader;
import com.unboundid.util.LDAPSDKException;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the directory server: UnboundID's in-memory directory server, started once per
 * JVM in-process from the LDAP settings (host, port, base DN, bind DN and password), with the
 * standard schema plus "ldap/schema.ldif" and the entries of "ldap/directory.ldif" (both
 * resources of the main code). userPassword values are kept as given; "{MD5}" values are
 * checked as MD5 digests. After the start the system properties "ldap.host" and "ldap.port"
 * name the listener (the JAAS configuration expands them).
 */
public class InMemoryLdapServer {

    public static final String SCHEMA = "ldap/schema.ldif";
    public static final String DIRECTORY = "ldap/directory.ldif";

    private static InMemoryDirectoryServer server = null;
    private static final Set<String> loaded = new HashSet<String>();

    /**
     * Runs the directory alone on the configured port, until the process ends, with the further
     * LDIF resources named as arguments (e.g. "testData/users.ldif").
     */
    public static void main(String[] args) throws Exception {
        start(false, args);
        System.out.println("Directory listening on " + System.getProperty("ldap.host") + ":" + System.getProperty("ldap.port"));
    }

    /**
     * Starts the directory unless it runs already, then loads each LDIF resource not loaded yet.
     * 
     * @param freePort listen on a free port instead of the configured one
     */
    public static synchronized InMemoryDirectoryServer start(boolean freePort, String... ldifResources) throws IOException, LDAPSDKException, NoSuchAlgorithmException {
        if (server == null) {
            LdapConfiguration configuration = LdapConfigurationReader.getInstance().readLdapConfiguration();
            InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(configuration.getBaseDN());
            config.addAdditionalBindCredentials(configuration.getBindDN(), configuration.getBindPassword());
            config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName(configuration.getHost()),
                    freePort ? 0 : configuration.getPort(), null));
            try (LDIFReader reader = new LDIFReader(resource(SCHEMA))) {
                config.setSchema(Schema.mergeSchemas(Schema.getDefaultStandardSchema(), Schema.parseSchemaEntry(reader.readEntry())));
            }
            config.setPasswordEncoders(null, new UnsaltedMessageDigestInMemoryPasswordEncoder("{MD5}", Base64PasswordEncoderOutputFormatter.getInstance(),
                    MessageDigest.getInstance("MD5")));
            InMemoryDirectoryServer started = new InMemoryDirectoryServer(config);
            load(started, DIRECTORY);
            started.startListening();
            server = started;
            System.setProperty("ldap.host", configuration.getHost());
            System.setProperty("ldap.port", String.valueOf(server.getListenPort()));
        }
        for (String ldif : ldifResources) {
            if (!loaded.contains(ldif)) {
                load(server, ldif);
                loaded.add(ldif);
            }
        }
        return server;
    }

    private static void load(InMemoryDirectoryServer target, String ldif) throws IOException, LDAPSDKException {
        try (LDIFReader reader = new LDIFReader(resource(ldif))) {
            target.importFromLDIF(false, reader);
        }
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = InMemoryLdapServer.class.getClassLoader().getResourceAsStream(name);
        if (in == null) {
            throw new IOException("Resource " + name + " not found");
        }
        return in;
    }
}
