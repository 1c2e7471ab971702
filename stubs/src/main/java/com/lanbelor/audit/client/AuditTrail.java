package com.lanbelor.audit.client;

import com.lanbelor.audit.client.configuration.AuditRepositoryClientConfiguration;

import java.io.IOException;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Stand-in for the audit client library's sender: writes an audit message to the audit repository
 * at the configured host and port as one syslog message over UDP (RFC 5424 header, message id
 * IHE+RFC-3881, the XML as the message), one datagram per message.
 */
public class AuditTrail {

    private static final AuditTrail INSTANCE = new AuditTrail();

    // facility 10 (security/authorization messages), severity 5 (notice)
    private static final int PRIORITY = 10 * 8 + 5;

    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    public static AuditTrail getInstance() {
        return INSTANCE;
    }

    public void send(Document message, AuditRepositoryClientConfiguration configuration) throws IOException, AuditTrailException {
        String host = configuration.getHost();
        int port = configuration.getPort();
        if (host == null || port < 1 || port > 65535) {
            throw new AuditTrailException("No audit repository set: host " + host + ", port " + port);
        }
        String xml = toString(message);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.connect(InetAddress.getByName(host), port);
            String header = "<" + PRIORITY + ">1 " + OffsetDateTime.now().format(TIMESTAMP) + " " + socket.getLocalAddress().getHostAddress() + " - "
                    + ProcessHandle.current().pid() + " IHE+RFC-3881 - ";
            // RFC 5424: a UTF-8 message starts with the byte order mark
            byte[] datagram = (header + "\uFEFF" + xml).getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(datagram, datagram.length));
        }
    }

    private static String toString(Document message) throws AuditTrailException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter xml = new StringWriter();
            transformer.transform(new DOMSource(message), new StreamResult(xml));
            return xml.toString();
        } catch (TransformerException e) {
            throw new AuditTrailException("Audit message not serialisable", e);
        }
    }
}
