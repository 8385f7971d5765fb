package com.apptimize;

/** Yields the set of values the user holds in the named group (for SET_CONTAINS). */
public class SegmentRule extends Rule {
    public SegmentRule(String name) {
        super(name, 70);
    }

    @Override
    protected Object lookup(ConfigSnapshot snapshot) {
        return snapshot.getGroups().get(name);
    }
}
