/*
 * Snapshots the cached variables as a fresh map from name to list, where each list holds the
 * single variable kept under that name.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The dynamic variables that the app made, by name. */
final class VariableStore {
    private VariableStore() {
    }

    static Map<String, List<ApptimizeVar>> getAll() {
        Map<String, List<ApptimizeVar>> all = new HashMap<String, List<ApptimizeVar>>();
        // The cache is locked while it is walked, and the result is a new map, so callers can
        // change it without touching the cache.
        synchronized (Apptimize.resultCache) {
            for (Map.Entry<String, ApptimizeVar> entry : Apptimize.resultCache.entrySet()) {
                List<ApptimizeVar> list = new ArrayList<ApptimizeVar>();
                list.add(entry.getValue());
                all.put(entry.getKey(), list);
            }
        }
        return all;
    }
}
