/*
 * Null-tolerant helpers for reading DOM trees: both return null instead of throwing when given no
 * node, so calls can be chained. getChildNode scans only direct children.
 */
package com.garlavo.common.util;

import org.w3c.dom.Node;

/**
 * Small reads on DOM nodes.
 */
public final class DOMUtil {

    private DOMUtil() {
    }

    /**
     * The first child element named {@code name}, or null; a non-null namespace URI must match
     * too.
     */
    public static Node getChildNode(Node parent, String namespace, String name) {
        if (parent == null) {
            return null;
        }
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            // The name is compared with getNodeName, the prefixed name. Nodes parsed without
            // namespace awareness have a null namespace URI, so a non-null namespace never matches
            // them.
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())
                    && (namespace == null || namespace.equals(child.getNamespaceURI()))) {
                return child;
            }
        }
        return null;
    }

    /**
     * The node's text, or null for no node.
     */
    public static String getTextValue(Node node) {
        return node == null ? null : node.getTextContent();
    }
}
