package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Keeps the groups (name to variant names) as they are updated and removed. */
public class GroupManager implements GroupListener {
    private final Map<String, Set<String>> groups = new HashMap<>();

    @Override
    public synchronized void onGroupUpdated(String name, Set<String> variants) {
        groups.put(name, new HashSet<>(variants));
    }

    @Override
    public synchronized void onGroupRemoved(String name) {
        groups.remove(name);
    }

    public synchronized Map<String, Set<String>> getGroups() {
        return new HashMap<>(groups);
    }
}
