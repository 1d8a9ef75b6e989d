/*
 * A tree node that TreeHelper builds by setting parent, children and expanded directly. getIcon
 * picks one of TreeHelper's static icons from the node's state, and isVisible decides whether an
 * adapter shows the node.
 */
package com.dorvitix.jizhang.util.unlimitedclassify;

import java.util.ArrayList;
import java.util.List;

public class Node<T> {
    final long id;
    final long pid;
    private final T label;
    Node<T> parent;
    /**
     * Child order is display order, because flatten walks this list as stored.
     */
    private final List<Node<T>> children = new ArrayList<>();
    boolean expanded;

    Node(long id, long pid, T label) {
        this.id = id;
        this.pid = pid;
        this.label = label;
    }

    public T getNodeLabel() {
        return label;
    }

    public Node<T> getParent() {
        return parent;
    }

    public List<Node<T>> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * The leaf icon for a node without children, else the expanded or collapsed icon.
     */
    public int getIcon() {
        if (children.isEmpty()) {
            return TreeHelper.sLeafIcon;
        }
        return expanded ? TreeHelper.sExpandedIcon : TreeHelper.sCollapsedIcon;
    }

    /**
     * Shown when every ancestor is expanded.
     */
    boolean isVisible() {
        // Walks up to the root, so a root is always visible. Example: if the root is collapsed,
        // its grandchild is hidden even when the grandchild's own parent is expanded.
        for (Node<T> p = parent; p != null; p = p.parent) {
            if (!p.expanded) return false;
        }
        return true;
    }
}
