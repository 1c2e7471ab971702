/*
 * Tests loginHCP through the plugin's ELGA path. Every login first writes assertion_layout into
 * the server XUA configuration, then sends the same HCP request for the Doctor role at Example
 * Hospital. The successful case starts a token service, points the hcpService mapping at its URL
 * and reads the identity assertion stored on the session's user. The other two cases expect
 * refusals: one from the layout and one from a mapping with its Doctor role removed. After each
 * test, logout runs only when a user was set.
 */
package com.lanbelor.authentication.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanbelor.authentication.plugin.request.SpiritHCPLoginRequest;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.example.HostTestBase;
import com.lanbelor.elga.sts.ElgaSecurityTokenService;
import com.lanbelor.saml.utils.XSPAConstants;
import com.lanbelor.user.listener.EhrBaseUserImpl;
import com.lanbelor.xua.configuration.server.ServerXUAConfiguration;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * loginHCP through the JalriRo plugin against the ELGA security token service stand-in.
 */
public class LoginHCPTest extends HostTestBase {

    private static final String SAML_NS = "urn:oasis:names:tc:SAML:2.0:assertion";

    /**
     * JUnit creates one instance per test, so each test gets its own session.
     */
    private final EhrSessionBase session = newSession();

    @After
    public void logout() throws Exception {
        if (session.getUsr() != null) {
            jalriRo(session).logout();
        }
    }

    private void loginHCP(String layout) throws Exception {
        setting(ServerXUAConfiguration.FILE, "assertion_layout", layout);
        jalriRo(session).loginHCP(new SpiritHCPLoginRequest("arch1@REALM.EXAMPLE", "arch1", "Arch One", "Example Hospital", "Doctor"));
    }

    @Test
    public void hcpAssertionOfTheTokenServiceOnTheSessionsUser() throws Exception {
        // The service runs only around the login call and is stopped in finally even if the login
        // fails; its URL stays readable afterwards for the Issuer check.
        ElgaSecurityTokenService sts = ElgaSecurityTokenService.start(0);
        try {
            // The regular expression replaces whatever URL the hcpService element holds with this
            // service's URL.
            edit(ElgaSecurityTokenService.MAPPING, "<hcpService url=\"[^\"]*\"", "<hcpService url=\"" + sts.getUrl() + "\"");
            loginHCP("ELGA");
        } finally {
            sts.stop();
        }
        Element assertion = ((EhrBaseUserImpl) session.getUsr()).getSpiritUser().getIdentityAssertionAsElement();
        assertEquals(sts.getUrl(), assertion.getElementsByTagNameNS(SAML_NS, "Issuer").item(0).getTextContent());
        String role = null;
        NodeList attributes = assertion.getElementsByTagNameNS(SAML_NS, "Attribute");
        for (int i = 0; i < attributes.getLength(); i++) {
            Element attribute = (Element) attributes.item(i);
            // Takes the code of the HL7 Role element inside the XSPA role attribute; if several
            // such attributes occurred, the last one read wins.
            if (XSPAConstants.ROLE.equals(attribute.getAttribute("Name"))) {
                role = ((Element) attribute.getElementsByTagNameNS(XSPAConstants.HL7_NS, "Role").item(0)).getAttribute("code");
            }
        }
        assertEquals("700", role);
    }

    @Test
    public void refusedWithoutTheElgaLayout() throws Exception {
        String message = refused(() -> loginHCP("XUA++")).getMessage();
        assertTrue(message, message.contains("not configured for ELGA layout"));
        // The layout check refuses before any user is put on the session.
        assertNull(session.getUsr());
    }

    @Test
    public void roleWithoutMappingEndsInItsError() throws Exception {
        // Deleting the opening role element for Doctor leaves the requested role without a
        // mapping.
        edit(ElgaSecurityTokenService.MAPPING, "<role roleName=\"Doctor\"[^>]*>", "");
        String message = refused(() -> loginHCP("ELGA")).getMessage();
        assertTrue(message, message.contains("found no mapping for role Doctor"));
    }
}
