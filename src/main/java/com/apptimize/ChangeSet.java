package com.apptimize;

import java.util.List;

/** A set of visual changes to load. */
public class ChangeSet {
    private final List<Flags> changes;

    public ChangeSet(List<Flags> changes) {
        this.changes = changes;
    }

    public List<Flags> getChanges() {
        return changes;
    }
}
