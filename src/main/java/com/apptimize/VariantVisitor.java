package com.apptimize;

/** Walks a subtree calling visit for each variant until one returns true. */
abstract class VariantVisitor extends TypedDispatcher {
    public abstract boolean visit(AbVariant variant);

    @Override
    public boolean accept(ConfigNode node) {
        if (node instanceof AbVariant && visit((AbVariant) node)) {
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
