/*
 * Depth-first walk. When visitVariant or visitCondition returns false, descent stops and accept
 * returns true, which each parent reads as a stop and passes upward. Other nodes get no visit
 * call, but their children are still walked.
 */
package com.apptimize;

/** Walks a subtree calling visitVariant/visitCondition; a visit returning false ends the walk. */
abstract class Visitor extends TypedDispatcher {
    public abstract boolean visitVariant(AbVariant node);

    public abstract boolean visitCondition(Condition node);

    @Override
    public boolean accept(ConfigNode node) {
        boolean go = true;
        if (node instanceof AbVariant) {
            go = visitVariant((AbVariant) node);
        } else if (node instanceof Condition) {
            go = visitCondition((Condition) node);
        }
        if (!go) {
            return true;
        }
        for (ConfigNode child : node.getChildren()) {
            if (child.accept(this)) {
                return true;
            }
        }
        return false;
    }
}
