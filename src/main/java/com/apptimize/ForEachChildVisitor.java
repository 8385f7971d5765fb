package com.apptimize;

public class ForEachChildVisitor extends NodeVisitor {
    private final ExperimentHost target;

    public ForEachChildVisitor(ExperimentHost target) {
        this.target = target;
    }

    @Override
    public void visit(ConfigNode from) {
        for (ConfigNode n: from.children()) {
            n.applyTo(target);
        }
    }
}
