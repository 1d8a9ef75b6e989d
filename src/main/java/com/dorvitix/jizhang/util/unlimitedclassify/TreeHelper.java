package com.dorvitix.jizhang.util.unlimitedclassify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TreeHelper {
    static int sCollapsedIcon;
    static int sExpandedIcon;
    static int sLeafIcon;

    public static void init(int collapsedIcon, int expandedIcon, int leafIcon) {
        sCollapsedIcon = collapsedIcon;
        sExpandedIcon = expandedIcon;
        sLeafIcon = leafIcon;
    }

    /**
     * Links each row to the row whose id is its pid (pid 0 or unknown: a root) and returns the
     * nodes in tree order: each root followed by its descendants, rows keeping their given order.
     */
    public static <T> List<Node<T>> convertDataSetToNodes(List<Data<T>> dataSet, boolean expanded) throws IllegalAccessException {
        Map<Long, Node<T>> byId = new HashMap<>();
        List<Node<T>> nodes = new ArrayList<>();
        for (Data<T> data : dataSet) {
            Node<T> node = new Node<>(data.id, data.pid, data.label);
            node.expanded = expanded;
            byId.put(data.id, node);
            nodes.add(node);
        }
        List<Node<T>> roots = new ArrayList<>();
        for (Node<T> node : nodes) {
            Node<T> parent = node.pid == 0 ? null : byId.get(node.pid);
            if (parent == null) {
                roots.add(node);
            } else {
                node.parent = parent;
                parent.getChildren().add(node);
            }
        }
        return flatten(roots);
    }

    static <T> List<Node<T>> flatten(List<Node<T>> roots) {
        List<Node<T>> result = new ArrayList<>();
        for (Node<T> root : roots) {
            result.add(root);
            result.addAll(flatten(root.getChildren()));
        }
        return result;
    }
}
