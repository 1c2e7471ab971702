package com.lanbelor.configuration;

import com.lanbelor.configuration.dataobjects.ConfigElement;
import com.lanbelor.configuration.dataobjects.ConfigEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for a server configuration of the configuration store, over its XML document:
 * <pre>
 * &lt;configuration&gt;
 *   &lt;section name="..."&gt;                      a path step (a section or a named entry)
 *     &lt;entry name="..."&gt;
 *       &lt;element key="..." value="..."/&gt;     a config element
 *       &lt;element key="..."&gt;&lt;input value="..."/&gt;...&lt;/element&gt;   a multi-value element
 *     &lt;/entry&gt;
 *     &lt;entry&gt;...&lt;/entry&gt;                  the entries of a section
 *     &lt;creation&gt;&lt;entry&gt;...&lt;/entry&gt;&lt;/creation&gt;   the template for new entries
 *   &lt;/section&gt;
 * &lt;/configuration&gt;
 * </pre>
 * A path names the nodes from the root down by their name attribute.
 */
public class Configuration {

    private final Document document;

    public Configuration(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    private static List<Element> children(Node node, String tag) {
        List<Element> result = new ArrayList<Element>();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element && (tag == null || tag.equals(child.getNodeName()))) {
                result.add((Element) child);
            }
        }
        return result;
    }

    private Element nodeAt(String[] path) {
        Element node = document.getDocumentElement();
        for (String name : path) {
            Element next = null;
            for (Element child : children(node, null)) {
                if (name.equals(child.getAttribute("name"))) {
                    next = child;
                    break;
                }
            }
            if (next == null) {
                throw new IllegalArgumentException("no node '" + name + "' on path " + Arrays.toString(path));
            }
            node = next;
        }
        return node;
    }

    /**
     * @return the config element with the given key at the end of the path
     */
    public ConfigElement getConfigElementContainingKey(String[] path, String key) {
        ConfigElement element = new ConfigEntry(nodeAt(path)).getConfigElementWithKey(key);
        if (element == null) {
            throw new IllegalArgumentException("no element '" + key + "' on path " + Arrays.toString(path));
        }
        return element;
    }

    /**
     * @return the values of the multi-value element with the given key at the end of the path
     */
    public String[] getStringMultiValue(String[] path, String key) {
        List<String> values = new ArrayList<String>();
        for (Element input : children(getConfigElementContainingKey(path, key).getNode(), "input")) {
            values.add(input.getAttribute("value"));
        }
        return values.toArray(new String[values.size()]);
    }

    /**
     * @return the entries at the end of the path that hold an element with the given key, the
     * creation entry not counted
     */
    public ConfigEntry[] getConfigEntriesContainingConfigElementWithKey(String[] path, String key) {
        List<ConfigEntry> entries = new ArrayList<ConfigEntry>();
        for (Element node : children(nodeAt(path), "entry")) {
            ConfigEntry entry = new ConfigEntry(node);
            if (entry.getConfigElementWithKey(key) != null) {
                entries.add(entry);
            }
        }
        return entries.toArray(new ConfigEntry[entries.size()]);
    }

    /**
     * @return the creation (template) entry at the end of the path that holds an element with the
     * given key
     */
    public ConfigEntry getCreationEntryContainingConfigElementWithKey(String[] path, String key) {
        for (Element creation : children(nodeAt(path), "creation")) {
            for (Element node : children(creation, "entry")) {
                ConfigEntry entry = new ConfigEntry(node);
                if (entry.getConfigElementWithKey(key) != null) {
                    return entry;
                }
            }
        }
        throw new IllegalArgumentException("no creation entry with element '" + key + "' on path " + Arrays.toString(path));
    }
}
