/*
 * Creates signed SAML identity responses through the base class's identityResponse under each
 * assertion_layout value of the XUA server settings and parses them with IdentityAssertionParser.
 * Each test checks the user, role, organisation OID, request id and validity that are read back.
 * createResponse writes the layout into the settings file first, and the base class puts that file
 * back after each test. XUA++ and ELGA responses are read with processXUAPPResponse, the others
 * with processIdentityResponse.
 */
package com.lanbelor.authentication.plugin.handler;

import com.lanbelor.ehr.example.HostTestBase;
import com.lanbelor.xua.configuration.server.ServerXUAConfiguration;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Assert;
import org.junit.Test;

/**
 * Identity assertions in each layout of the XUA server settings, made through the JalriRoPlugin of
 * a host session and read back by IdentityAssertionParser.
 */
public class IdentityAssertionLayoutTest extends HostTestBase {

    private static final String USER = "doc1";
    private static final String ROLE = "Doctor";
    private static final String ORGANIZATION_ID = "2.999.1";
    /**
     * Passed as the authentication request id, so the id of the parsed identity must echo it.
     */
    private static final String REQUEST_ID = "_authnRequest1";

    /**
     * Requests 200 minutes of validity and MIME-decodes the Base64 text into the raw XML bytes.
     */
    private byte[] createResponse(String layout) throws Exception {
        setting(ServerXUAConfiguration.FILE, "assertion_layout", layout);
        return Base64.getMimeDecoder().decode(identityResponse(USER, null, 200, ROLE, "Example Hospital", ORGANIZATION_ID, REQUEST_ID));
    }

    private void assertIdentity(IdentityAssertionParser.Identity identity, String role, String organizationID) {
        Assert.assertEquals(REQUEST_ID, identity.id);
        Assert.assertEquals(USER, identity.userUID);
        Assert.assertEquals(role, identity.role);
        Assert.assertEquals(organizationID, identity.organizationID);
        // The 200-minute lifetime given at creation must still be running.
        Assert.assertTrue(identity.validUntil.isAfterNow());
        Assert.assertNotNull(identity.assertion);
    }

    @Test
    public void xspa() throws Exception {
        byte[] response = createResponse("XSPA");
        assertIdentity(new IdentityAssertionParser().processIdentityResponse(response), ROLE, ORGANIZATION_ID);
        // The raw XML must carry the SAML success status code.
        Assert.assertTrue(new String(response, StandardCharsets.UTF_8).contains("Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\""));
    }

    @Test
    public void responseIsReadInTheEncodingItDeclares() throws Exception {
        setting(ServerXUAConfiguration.FILE, "assertion_layout", "XSPA");
        String organization = "Klinik D\u00f6bling";
        // The XML declaration is stripped so that a Latin-1 one can take its place; the o umlaut
        // then becomes a single byte, and only a parser that follows the declared encoding gets
        // the name back intact.
        String response = new String(Base64.getMimeDecoder().decode(identityResponse(USER, null, 200, ROLE, organization, ORGANIZATION_ID, REQUEST_ID)),
                StandardCharsets.UTF_8).replaceFirst("^<\\?xml[^>]*>", "");
        byte[] latin1 = ("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + response).getBytes(StandardCharsets.ISO_8859_1);
        Assert.assertEquals(organization, new IdentityAssertionParser().processIdentityResponse(latin1).organization);
    }

    @Test
    public void epsosMapsTheRole() throws Exception {
        // The epSOS layout carries the role under its mapped name, so Doctor comes back as medical
        // doctor.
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
        // The issuer element must read Example Hospital IdP, which is the organisation name given
        // at creation followed by IdP.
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
        // Changes only the organisation OID text inside the signed XML; the inequality check
        // ensures that the replacement really happened.
        String tampered = response.replace(">" + ORGANIZATION_ID + "<", ">2.999.2<");
        Assert.assertNotEquals(response, tampered);
        try {
            new IdentityAssertionParser().processIdentityResponse(tampered.getBytes(StandardCharsets.UTF_8));
            Assert.fail("a changed attribute value passed the signature check");
        } catch (Exception e) {
            // Any exception passes as long as its message mentions the signature; the message also
            // serves as the assertion text.
            Assert.assertTrue(String.valueOf(e.getMessage()), e.getMessage().contains("signature"));
        }
    }
}
