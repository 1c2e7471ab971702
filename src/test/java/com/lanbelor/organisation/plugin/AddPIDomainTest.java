/*
 * Drives addPIDomain of the organisation management plugin and checks its three effects. The
 * stored PIX manager configuration gains the domain as a supported domain and as an identity
 * source, a domain file appears below codemaps/domains under the domain id, and the configured
 * reload URL is called once. setUp points that URL at a local HTTP server that only counts calls,
 * then logs in as a doctor. tearDown logs out, stops the server and deletes the domain folders,
 * while the base class restores the PIX configuration and the ReloadUrls file. Refused or failing
 * calls must leave the configuration and the folders as they were.
 */
package com.lanbelor.organisation.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.configuration.jboss.JBossConfigDir;
import com.lanbelor.configuration.manager.ConfigurationManager2;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.example.HostTestBase;
import com.lanbelor.organisation.plugin.access.SpiritOrganisationManagementPluginAccess;
import com.lanbelor.organisation.plugin.request.SpiritDomainRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * addPIDomain through the organisation plugin, its reload URL a small HTTP server of the test.
 */
public class AddPIDomainTest extends HostTestBase {

    /**
     * Path of the entry that holds the supported domain list in the Feed Receiver configuration.
     */
    private static final String[] BEHAVIOR = { "Feed Receiver", "Behavior", "Supported Domains Entry" };
    /**
     * Path of the identity source entries, each of which has a Source ID and a Domain ID.
     */
    private static final String[] SOURCES = { "Feed Receiver", "Identity Sources" };

    /**
     * Parent folder of the domain folders; it may not exist before a test runs.
     */
    private final File domains = new File(JBossConfigDir.getJBossConfigDir(), "codemaps/domains");
    private File pixConfiguration;
    /**
     * Records whether the domains folder existed before, so that tearDown removes it only when a
     * test created it.
     */
    private boolean domainsKept;
    private HttpServer reloadServer;
    /**
     * Counts requests to the reload path; each test's expected count shows how often addPIDomain
     * called the URL.
     */
    private final AtomicInteger reloads = new AtomicInteger();
    private EhrSessionBase session;
    private SpiritOrganisationManagementPluginAccess organisations;

    @Before
    public void setUp() throws Exception {
        // keep saves the PIX configuration so the base class can restore it after the test; some
        // tests also compare its bytes before and after a call.
        pixConfiguration = keep("configuration/PIXV3Manager/SpiritPIXManager_1.xml");
        domainsKept = domains.exists();
        // Port 0 lets the system pick a free port; the handler answers 200, and the length -1
        // means no response body.
        reloadServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        reloadServer.createContext("/addPIDomainTest/reload", exchange -> {
            reloads.incrementAndGet();
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        reloadServer.start();
        setReloadUrl("http://localhost:" + reloadServer.getAddress().getPort() + "/addPIDomainTest/reload");
        session = login("arch1@REALM.EXAMPLE", "arch1", "Example Hospital", "Doctor");
        organisations = plugin(session, "SpiritOrganisationManagementPlugin");
    }

    @After
    public void tearDown() throws Exception {
        try {
            // Nested try, so the server stops and the folders are deleted even when logout fails.
            jalriRo(session).logout();
        } finally {
            reloadServer.stop(0);
            // Removes every folder the tests may create, whether or not it exists.
            for (String id : new String[] { "2.999.5.1", "2.999.5.2", "2.999.5.3" }) {
                FileUtils.deleteDirectory(new File(domains, id));
            }
            if (!domainsKept) {
                // File.delete removes only an empty folder, so any other content left there keeps
                // the folder in place.
                domains.delete();
            }
        }
    }

    private void setReloadUrl(String url) throws Exception {
        // Overwrites the file with this single entry; keep saves the original content first, so it
        // comes back after the test.
        Files.write(keep("codemaps/ReloadUrls.properties").toPath(), ("addPIDomainTest=" + url + "\n").getBytes(StandardCharsets.ISO_8859_1));
    }

    private static Configuration storedConfiguration() throws Exception {
        // Reads the configuration as stored for PIXV3Manager, SpiritPIXManager, version 1.
        return new ConfigurationManager2().getServerConfiguration(new ConfigurationData("PIXV3Manager", "SpiritPIXManager", "1"))
                .getSpiritConfigurationData();
    }

    @Test
    public void twoDomainsAddedOneAfterTheOther() throws Exception {
        organisations.addPIDomain(new SpiritDomainRequest("Test Clinic One", "2.999.5.1", "T5ONE"));
        // The name contains an ampersand and the namespace is null; the file must escape the first
        // and write the second as an empty element.
        organisations.addPIDomain(new SpiritDomainRequest("Test Clinic Two & Partners", "2.999.5.2", null));

        Configuration configuration = storedConfiguration();
        List<String> supported = Arrays.asList(configuration.getStringMultiValue(BEHAVIOR, "Supported Domains"));
        assertTrue(supported.toString(), supported.containsAll(Arrays.asList("2.999.5.1", "2.999.5.2")));
        List<String> sources = new ArrayList<String>();
        for (ConfigEntry entry : configuration.getConfigEntriesContainingConfigElementWithKey(SOURCES, "Source ID")) {
            // Each source's Source ID must equal its Domain ID.
            assertEquals(entry.getStringValue("Source ID"), entry.getStringValue("Domain ID"));
            sources.add(entry.getStringValue("Source ID"));
        }
        assertTrue(sources.toString(), sources.containsAll(Arrays.asList("2.999.5.1", "2.999.5.2")));
        // the template stays empty
        assertEquals("", configuration.getCreationEntryContainingConfigElementWithKey(SOURCES, "Source ID").getStringValue("Source ID"));

        String first = new String(Files.readAllBytes(new File(domains, "2.999.5.1/2.999.5.1.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(first, first.contains("<id>2.999.5.1</id>") && first.contains("<display>Test Clinic One</display>")
                && first.contains("<namespace>T5ONE</namespace>"));
        String second = new String(Files.readAllBytes(new File(domains, "2.999.5.2/2.999.5.2.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(second, second.contains("<id>2.999.5.2</id>") && second.contains("<display>Test Clinic Two &amp; Partners</display>")
                && second.contains("<namespace></namespace>"));
        // One reload per added domain.
        assertEquals(2, reloads.get());
    }

    @Test
    public void secondCallForTheSameIdChangesNothing() throws Exception {
        organisations.addPIDomain(new SpiritDomainRequest("Test Clinic One", "2.999.5.1", "T5ONE"));
        // Snapshots both files after the first call, so they can be compared byte for byte after
        // the second call.
        byte[] configuration = Files.readAllBytes(pixConfiguration.toPath());
        File file = new File(domains, "2.999.5.1/2.999.5.1.xml");
        byte[] domain = Files.readAllBytes(file.toPath());

        // The same id with another name and namespace must rewrite nothing and trigger no reload,
        // so the count stays at one.
        organisations.addPIDomain(new SpiritDomainRequest("Another Name", "2.999.5.1", "OTHER"));
        assertArrayEquals(configuration, Files.readAllBytes(pixConfiguration.toPath()));
        assertArrayEquals(domain, Files.readAllBytes(file.toPath()));
        assertEquals(1, reloads.get());
    }

    @Test
    public void idWithDotDotOrSeparatorIsRefused() throws Exception {
        byte[] configuration = Files.readAllBytes(pixConfiguration.toPath());
        // A relative id that climbs out of the domains folder must be refused before anything is
        // written or reloaded.
        String message = refused(() -> organisations.addPIDomain(new SpiritDomainRequest("Test Clinic", "../addPIDomainTest", null))).getMessage();
        assertTrue(message, String.valueOf(message).contains("DomainID is invalid"));
        // That id would resolve to codemaps/addPIDomainTest, one level above domains, and no such
        // file may exist.
        assertFalse(new File(JBossConfigDir.getJBossConfigDir(), "codemaps/addPIDomainTest").exists());
        assertArrayEquals(configuration, Files.readAllBytes(pixConfiguration.toPath()));
        assertEquals(0, reloads.get());
    }

    @Test
    public void failingReloadUrlRollsTheDirectoryBack() throws Exception {
        // Opens a socket on a free port and closes it again, which leaves a port where nothing
        // listens, so the reload request fails with a ConnectException.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        setReloadUrl("http://localhost:" + closedPort + "/addPIDomainTest/reload");
        // The cause of the EhrException is the connection failure.
        Throwable cause = refused(() -> organisations.addPIDomain(new SpiritDomainRequest("Test Clinic Three", "2.999.5.3", null))).getCause();
        assertTrue(String.valueOf(cause), cause instanceof ConnectException);
        // No folder for the domain may remain after the failed reload.
        assertFalse(new File(domains, "2.999.5.3").exists());
    }
}
