package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the code system library's base of every node, kept in memory: attributes by name
 * (the key is the "key" attribute) and the child nodes, of which there are none (null) until the
 * first is added.
 */
public abstract class COB implements CodeObject, Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, String> attributes = new LinkedHashMap<String, String>();
    protected List<CodeObject> childs = null;

    public String getKey() {
        return getAttrVal("key");
    }

    public String getAttrVal(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * Replaces all attributes by a copy of the given ones.
     */
    public void setAttributes(Map<String, String> attributes) {
        this.attributes = new LinkedHashMap<String, String>(attributes);
    }

    public void addChild(CodeObject child) {
        if (childs == null) {
            childs = new ArrayList<CodeObject>();
        }
        childs.add(child);
    }

    public List<CodeObject> getChilds() {
        return childs;
    }

    /**
     * The values joined by the separator; no values (null) give "".
     */
    public static String array2Str(String[] values, String separator) {
        return values == null ? "" : String.join(separator, values);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + attributes + (childs == null ? "" : " childs=" + childs);
    }
}
