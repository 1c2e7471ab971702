package com.lanbelor.authentication.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.authentication.plugin.access.JalriRoPluginAccess;
import com.lanbelor.authentication.plugin.request.SpiritHCPLoginRequest;
import com.lanbelor.configuration.jboss.JBossConfigDir;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.example.HostTestBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.elga.sts.ElgaSecurityTokenService;
import com.lanbelor.saml.utils.XSPAConstants;
import com.lanbelor.user.listener.EhrBaseUserImpl;
import com.lanbelor.xua.configuration.server.ServerXUAConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * loginHCP through the JalriRo plugin against the ELGA security token service stand-in.
 */
public class LoginHCPTest extends HostTestBase {

    private static final String SAML_NS = "urn:oasis:names:tc:SAML:2.0:assertion";

    private final File xuaServer = new File(JBossConfigDir.getJBossConfigDir(), ServerXUAConfiguration.FILE);
    private final File mapping = new File(JBossConfigDir.getJBossConfigDir(), ElgaSecurityTokenService.MAPPING);
    private byte[] xuaServerKept;
    private byte[] mappingKept;
    private EhrSessionBase session;
    private JalriRoPluginAccess jalriRo;

    @Before
    public void setUp() throws Exception {
        xuaServerKept = Files.readAllBytes(xuaServer.toPath());
        mappingKept = Files.readAllBytes(mapping.toPath());
        session = newSession();
        jalriRo = plugin(session, "JalriRoPlugin");
    }

    @After
    public void tearDown() throws Exception {
        try {
            if (session.getUsr() != null) {
                jalriRo.logout();
            }
        } finally {
            Files.write(xuaServer.toPath(), xuaServerKept);
            Files.write(mapping.toPath(), mappingKept);
        }
    }

    private void setLayout(String layout) throws Exception {
        String text = new String(xuaServerKept, StandardCharsets.UTF_8);
        Files.write(xuaServer.toPath(), text.replaceAll("(?m)^assertion_layout=.*$", "assertion_layout=" + layout)
                .getBytes(StandardCharsets.UTF_8));
    }

    private void editMapping(String regex, String replacement) throws Exception {
        String text = new String(Files.readAllBytes(mapping.toPath()), StandardCharsets.UTF_8);
        Files.write(mapping.toPath(), text.replaceAll(regex, replacement).getBytes(StandardCharsets.UTF_8));
    }

    private void loginHCP() throws Exception {
        jalriRo.loginHCP(new SpiritHCPLoginRequest("arch1@REALM.EXAMPLE", "arch1", "Arch One", "Example Hospital", "Doctor"));
    }

    @Test
    public void hcpAssertionOfTheTokenServiceOnTheSessionsUser() throws Exception {
        setLayout("ELGA");
        ElgaSecurityTokenService sts = ElgaSecurityTokenService.start(0);
        try {
            editMapping("<hcpService url=\"[^\"]*\"", "<hcpService url=\"" + sts.getUrl() + "\"");
            loginHCP();
        } finally {
            sts.stop();
        }
        Element assertion = ((EhrBaseUserImpl) session.getUsr()).getSpiritUser().getIdentityAssertionAsElement();
        assertEquals(sts.getUrl(), assertion.getElementsByTagNameNS(SAML_NS, "Issuer").item(0).getTextContent());
        String role = null;
        NodeList attributes = assertion.getElementsByTagNameNS(SAML_NS, "Attribute");
        for (int i = 0; i < attributes.getLength(); i++) {
            Element attribute = (Element) attributes.item(i);
            if (XSPAConstants.ROLE.equals(attribute.getAttribute("Name"))) {
                role = ((Element) attribute.getElementsByTagNameNS(XSPAConstants.HL7_NS, "Role").item(0)).getAttribute("code");
            }
        }
        assertEquals("700", role);
    }

    @Test
    public void refusedWithoutTheElgaLayout() throws Exception {
        setLayout("XUA++");
        try {
            loginHCP();
            fail("loginHCP ran without the ELGA layout");
        } catch (EhrException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("not configured for ELGA layout"));
        }
        assertNull(session.getUsr());
    }

    @Test
    public void roleWithoutMappingEndsInItsError() throws Exception {
        setLayout("ELGA");
        editMapping("<role roleName=\"Doctor\"[^>]*>", "");
        try {
            loginHCP();
            fail("loginHCP ran for a role without a mapping");
        } catch (EhrException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("found no mapping for role Doctor"));
        }
    }
}
