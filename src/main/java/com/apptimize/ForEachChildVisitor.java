/*
 * Dispatcher whose accept passes the stored ExperimentHost to every child of the given node, then
 * returns false.
 */
package com.apptimize;

public class ForEachChildVisitor extends TypedDispatcher {
    private final ExperimentHost target;

    public ForEachChildVisitor(ExperimentHost target) {
        this.target = target;
    }

    @Override
    public boolean accept(ConfigNode from) {
        for (ConfigNode n: from.getChildren()) {
            n.accept(target);
        }
        return false;
    }
}
