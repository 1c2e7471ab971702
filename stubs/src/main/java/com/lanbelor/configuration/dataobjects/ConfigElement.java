package com.lanbelor.configuration.dataobjects;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for a config element of a server configuration: an "element" node with its key and
 * value attributes (see Configuration).
 */
public class ConfigElement {

    private final Element node;

    public ConfigElement(Element node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }

    public void setValue(String value) {
        node.setAttribute("value", value);
    }
}
