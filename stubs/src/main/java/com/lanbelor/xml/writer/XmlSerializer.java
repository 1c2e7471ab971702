package com.lanbelor.xml.writer;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.IOException;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the XML library's serializer: writes a DOM document or element through
 * the JDK's Xerces serializer, with the namespace declarations an element needs outside its
 * document. Text is written as it stands unless the format asks for indenting, so a signed
 * element stays verifiable.
 */
public class XmlSerializer {

    /** Writes the node as it stands (UTF-8, no indenting). */
    public void serialize(Node node, OutputStream out) throws IOException {
        OutputFormat format = new OutputFormat();
        format.setIndenting(false);
        serialize(node, out, format);
    }

    public void serialize(Node node, OutputStream out, OutputFormat format) throws IOException {
        XMLSerializer serializer = new XMLSerializer(out, format);
        serializer.setNamespaces(true);
        if (node instanceof Document) {
            serializer.serialize((Document) node);
        } else if (node instanceof Element) {
            serializer.serialize((Element) node);
        } else {
            throw new IOException("Cannot serialize a node of type " + node.getNodeType());
        }
        out.flush();
    }
}
