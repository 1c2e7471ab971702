package com.lanbelor.configuration.dataobjects;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for an entry of a server configuration: a node whose "element" children are its
 * config elements, each named by its key attribute (see Configuration).
 */
public class ConfigEntry {

    private final Node node;

    public ConfigEntry(Node node) {
        this.node = node;
    }

    public Node getNode() {
        return node;
    }

    /**
     * @return the element with the given key, or null
     */
    public ConfigElement getConfigElementWithKey(String key) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && "element".equals(child.getNodeName())
                    && key.equals(((Element) child).getAttribute("key"))) {
                return new ConfigElement((Element) child);
            }
        }
        return null;
    }

    /**
     * @return the value of the element with the given key ("" when it has none), or null when
     * there is no such element
     */
    public String getStringValue(String key) {
        ConfigElement element = getConfigElementWithKey(key);
        return element == null ? null : ((Element) element.getNode()).getAttribute("value");
    }
}
