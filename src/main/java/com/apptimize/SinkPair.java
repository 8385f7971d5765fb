package com.apptimize;

/** Hands each node to the first sink and, unless it stops there, to the second. */
public class SinkPair extends TypedDispatcher {
    private final ExperimentHost first;
    private final ExperimentHost second;

    public SinkPair(ExperimentHost first, ExperimentHost second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean accept(ConfigNode node) {
        return node.accept(first) || node.accept(second);
    }
}
