/*
 * Keeps two parallel maps per key, view records and info lists, both weak-keyed when asked so
 * entries can go once the key is no longer strongly reachable. Each accessor locks the store.
 * getViews and getKeys return copies, so callers can iterate while other threads change the maps.
 * remove drops a key from both maps together.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** The view records and view infos that the tracker keeps for each activity, page or object. */
class ViewStore<K> {
    private final Map<K, ViewRecord> views;
    private final Map<K, List<JsonDataMap>> infos;

    ViewStore(boolean weakKeys) {
        views = weakKeys ? new WeakHashMap<K, ViewRecord>() : new HashMap<K, ViewRecord>();
        infos = weakKeys ? new WeakHashMap<K, List<JsonDataMap>>() : new HashMap<K, List<JsonDataMap>>();
    }

    synchronized ViewRecord getView(K key) {
        return views.get(key);
    }

    synchronized void putView(K key, ViewRecord view) {
        views.put(key, view);
    }

    synchronized Collection<ViewRecord> getViews() {
        return new ArrayList<ViewRecord>(views.values());
    }

    synchronized List<JsonDataMap> getInfos(K key) {
        return infos.get(key);
    }

    synchronized void putInfos(K key, List<JsonDataMap> list) {
        infos.put(key, list);
    }

    synchronized Collection<K> getKeys() {
        return new ArrayList<K>(views.keySet());
    }

    synchronized void remove(K key) {
        views.remove(key);
        infos.remove(key);
    }
}
