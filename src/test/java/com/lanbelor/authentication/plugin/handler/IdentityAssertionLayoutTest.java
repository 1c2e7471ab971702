package com.lanbelor.authentication.plugin.handler;

import com.lanbelor.authentication.plugin.access.JalriRoPluginAccess;
import com.lanbelor.authentication.plugin.request.IdentityAssertionCreationRequest;
import com.lanbelor.configuration.jboss.JBossConfigDir;
import com.lanbelor.ehr.example.HostTestBase;
import com.lanbelor.xua.configuration.server.ServerXUAConfiguration;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Identity assertions in each layout of the XUA server settings, made through the JalriRoPlugin of
 * a host session and read back by IdentityAssertionParser.
 */
public class IdentityAssertionLayoutTest extends HostTestBase {

    private static final String USER = "doc1";
    private static final String ROLE = "Doctor";
    private static final String ORGANIZATION_ID = "2.999.1";
    private static final String REQUEST_ID = "_authnRequest1";

    private File settings;
    private byte[] original;

    @Before
    public void keepSettings() throws Exception {
        settings = new File(JBossConfigDir.getJBossConfigDir(), ServerXUAConfiguration.FILE);
        original = Files.readAllBytes(settings.toPath());
    }

    @After
    public void restoreSettings() throws Exception {
        Files.write(settings.toPath(), original);
    }

    private byte[] createResponse(String layout) throws Exception {
        String text = new String(original, StandardCharsets.UTF_8);
        Files.write(settings.toPath(), text.replaceAll("(?m)^assertion_layout=.*$", "assertion_layout=" + layout)
                .getBytes(StandardCharsets.UTF_8));

        ServerXUAConfiguration server = ServerXUAConfiguration.getInstance();
        IdentityAssertionCreationRequest request = new IdentityAssertionCreationRequest(USER, null,
                server.getIssue_uri(), 200,
                new String[] { "http://ihe.connecthaton.XUA/X-ServiceProvider-IHE-Connectathon" },
                "urn:oasis:names:tc:SAML:2.0:ac:classes:Password", "Dr. Doc One", ROLE, null, "Example Hospital",
                ORGANIZATION_ID, null, null, "TREATMENT", server.getIssuer_certificate(),
                server.getIssuer_signing_key(), null);
        request.setAuthenticationRequestID(REQUEST_ID);
        JalriRoPluginAccess jalriRo = plugin(newSession(), "JalriRoPlugin");
        return Base64.getMimeDecoder().decode(jalriRo.createIdentityAssertion(request).getBase64Assertion());
    }

    private void assertIdentity(IdentityAssertionParser.Identity identity, String role, String organizationID) {
        Assert.assertEquals(REQUEST_ID, identity.id);
        Assert.assertEquals(USER, identity.userUID);
        Assert.assertEquals(role, identity.role);
        Assert.assertEquals(organizationID, identity.organizationID);
        Assert.assertTrue(identity.validUntil.isAfterNow());
        Assert.assertNotNull(identity.assertion);
    }

    @Test
    public void xspa() throws Exception {
        assertIdentity(new IdentityAssertionParser().processIdentityResponse(createResponse("XSPA")), ROLE,
                ORGANIZATION_ID);
    }

    @Test
    public void epsosMapsTheRole() throws Exception {
        assertIdentity(new IdentityAssertionParser().processIdentityResponse(createResponse("epSOS Identity Assertion")),
                "medical doctor", ORGANIZATION_ID);
    }

    @Test
    public void xuaPlusPlus() throws Exception {
        assertIdentity(new IdentityAssertionParser().processXUAPPResponse(createResponse("XUA++")), ROLE,
                ORGANIZATION_ID);
    }

    @Test
    public void elgaIssuedByTheOrganisationsIssuingAuthority() throws Exception {
        byte[] response = createResponse("ELGA");
        assertIdentity(new IdentityAssertionParser().processXUAPPResponse(response), ROLE, ORGANIZATION_ID);
        Assert.assertTrue(new String(response, StandardCharsets.UTF_8).contains(">Example Hospital IdP</saml2:Issuer>"));
    }

    /** The XUA layout is given the user only: no role, no organisation. */
    @Test
    public void xua() throws Exception {
        assertIdentity(new IdentityAssertionParser().processIdentityResponse(createResponse("XUA")), null, null);
    }

    @Test
    public void tamperedAttributeIsRefused() throws Exception {
        String response = new String(createResponse("XSPA"), StandardCharsets.UTF_8);
        String tampered = response.replace(">" + ORGANIZATION_ID + "<", ">2.999.2<");
        Assert.assertNotEquals(response, tampered);
        try {
            new IdentityAssertionParser().processIdentityResponse(tampered.getBytes(StandardCharsets.UTF_8));
            Assert.fail("a changed attribute value passed the signature check");
        } catch (Exception e) {
            Assert.assertTrue(String.valueOf(e.getMessage()), e.getMessage().contains("signature"));
        }
    }
}
