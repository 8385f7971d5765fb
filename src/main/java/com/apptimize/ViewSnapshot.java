package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The visual changes still in play at one level of the view tree. The root (current()) holds the
 * changes to apply; resolveChild keeps those whose path goes on through the given element, and
 * applies those whose path ends there to the view through its ViewSnapshotSource.
 */
public class ViewSnapshot {
    private static final ViewSnapshot CURRENT = new ViewSnapshot(new ArrayList<Flags>(), 0, null);
    private static final ViewSnapshot EMPTY = new ViewSnapshot(Collections.<Flags>emptyList(), 0, null);

    private List<Flags> candidates;
    private final int depth;
    private Integer id;
    private int index = 0;
    private final List<ElementRecord> matches = new ArrayList<>();
    private final List<ActionEntry> actions = new ArrayList<>();

    private ViewSnapshot(List<Flags> candidates, int depth, Integer id) {
        this.candidates = candidates;
        this.depth = depth;
        this.id = id;
    }

    public static ViewSnapshot current() {
        return CURRENT;
    }

    public static ViewSnapshot empty() {
        return EMPTY;
    }

    /** Starts a new version of the changes; returns its number. */
    public synchronized Integer getIndex() {
        return ++index;
    }

    /** Makes `changes` the current changes if `version` is still the latest one started. */
    public synchronized boolean update(List<Flags> changes, Integer version) {
        if (version != null && version != index) {
            return false;
        }
        candidates = new ArrayList<>(changes);
        id = version;
        return true;
    }

    /** Makes `changes` the current changes (e.g. those of the running experiments). */
    public synchronized void setChanges(List<Flags> changes) {
        update(changes, getIndex());
    }

    public synchronized ViewSnapshot resolveChild(JsonDataMap element, ViewSnapshotSource source) {
        ViewSnapshot child = new ViewSnapshot(new ArrayList<Flags>(), depth + 1, id);
        if (source != null) {
            source.clear();
        }
        for (Flags change : candidates) {
            List<JsonDataMap> path = change.getPath();
            if (path.size() <= depth || !path.get(depth).equals(element)) {
                continue;
            }
            if (path.size() > depth + 1) {
                child.candidates.add(change);
                continue;
            }
            child.matches.add(new ElementRecord(change.getId()));
            child.actions.addAll(change.getActions());
            if (source != null) {
                source.apply(change);
            }
        }
        return child;
    }

    public boolean isEmpty() {
        return candidates.isEmpty() && matches.isEmpty() && actions.isEmpty();
    }

    public List<ElementRecord> getMatches() {
        return matches;
    }

    public List<ActionEntry> getActions() {
        return actions;
    }

    public Integer getId() {
        return id;
    }
}
