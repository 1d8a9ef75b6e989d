/*
 * Keeps the flat tree list and its visible sublist in step. Each operation first changes the
 * nodes, then refresh rebuilds visible from all in tree order and tells the list to redraw. The
 * caller owns both lists and passes them into every call.
 */
package com.dorvitix.jizhang.util.unlimitedclassify;

import android.content.Context;

import com.dorvitix.jizhang.util.abslistview.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the visible rows of a tree; all holds every node in tree order, visible those whose
 * ancestors are all expanded.
 */
public abstract class UnlimitedClassifyAdapter<T> extends CommonAdapter<Node<T>> {
    public UnlimitedClassifyAdapter(Context context, List<Node<T>> visibleNodes, CommonSupport<Node<T>> support) {
        super(context, visibleNodes, support);
    }

    public void expandOrCollapse(List<Node<T>> all, List<Node<T>> visible, int position) {
        Node<T> node = visible.get(position);
        // A leaf has nothing to show or hide, so tapping one changes nothing and skips the
        // refresh.
        if (node.getChildren().isEmpty()) {
            return;
        }
        node.expanded = !node.expanded;
        refresh(all, visible);
    }

    public void addRootNode(List<Node<T>> all, List<Node<T>> visible, List<Data<T>> datas, boolean expanded) {
        try {
            // The new rows form their own trees and are appended after the existing ones. A pid
            // that names a node already in all is not linked, since convertDataSetToNodes only
            // looks inside datas.
            all.addAll(TreeHelper.convertDataSetToNodes(datas, expanded));
        } catch (IllegalAccessException e) {
            return;
        }
        refresh(all, visible);
    }

    /**
     * Adds a child to parent at index among its children.
     */
    public void addChildNode(List<Node<T>> all, List<Node<T>> visible, Node<T> parent, int index, long id, T label) {
        Node<T> node = new Node<>(id, parent.id, label);
        node.parent = parent;
        // index must lie between 0 and the current child count, or add throws before all is
        // touched.
        parent.getChildren().add(index, node);
        // all is rebuilt from its roots, in their existing order, so the new node lands among its
        // siblings at the right place in tree order.
        List<Node<T>> roots = new ArrayList<>();
        for (Node<T> n : all) {
            if (n.isRoot()) roots.add(n);
        }
        all.clear();
        all.addAll(TreeHelper.flatten(roots));
        refresh(all, visible);
    }

    private void refresh(List<Node<T>> all, List<Node<T>> visible) {
        visible.clear();
        for (Node<T> n : all) {
            if (n.isVisible()) visible.add(n);
        }
        notifyDataSetChanged();
    }
}
