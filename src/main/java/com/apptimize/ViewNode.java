/*
 * Operations the visual-editor tree runs on a view node: refreshing, re-parenting at an index,
 * collecting and updating nodes, binding view methods, and running start and end actions.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.Set;

/** A view's node in the visual-editor tree. */
public interface ViewNode extends TreeNode {
    void refresh();

    void refreshChildren();

    void setParams(TreeNode parent, Integer index);

    void freeze();

    void rebuildChildren();

    void collectNodes(Set<TreeNode> nodes);

    void updateIfNeeded(boolean andForce, Set<TreeNode> appliedTreeNodes);

    void addBinding(ViewBinding binding, Method viewMethod);

    void runStartActions();

    void runEndActions();
}
