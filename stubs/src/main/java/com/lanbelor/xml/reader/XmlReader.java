package com.lanbelor.xml.reader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Stand-in for the XML library's reader: parses XML into a namespace-aware DOM document;
 * documents with a DOCTYPE are refused, so no external entity is ever resolved.
 */
public class XmlReader {

    public Document read(byte[] xml) throws ParserConfigurationException, SAXException, IOException {
        return read(new ByteArrayInputStream(xml));
    }

    public Document read(InputStream in) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return dbf.newDocumentBuilder().parse(in);
    }
}
