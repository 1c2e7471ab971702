package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the code system library's filtered pass over nodes: the nodes that the filter keeps,
 * in their order.
 */
public class IteratorCOB<T extends CodeObject> {

    private final List<T> nodes;
    private final COBIteratorFilterAttributesIndexOf filter;

    public IteratorCOB(List<T> nodes, COBIteratorFilterAttributesIndexOf filter) {
        this.nodes = nodes;
        this.filter = filter;
    }

    public List<T> getList() {
        List<T> list = new ArrayList<T>();
        for (T node : nodes) {
            if (filter.accept(node)) {
                list.add(node);
            }
        }
        return list;
    }

    public int calculateCount() {
        return getList().size();
    }
}
