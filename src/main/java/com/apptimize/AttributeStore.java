/*
 * Keeps one string-keyed map per attribute scope and answers reads by merging the maps of one or
 * more scopes into a fresh HashMap. Every public method synchronizes on the store, so a write and
 * a merged read from different threads never interleave. A scope's map is made on its first write
 * and dropped whole by invalidate. Reading a scope with no map behaves as if it were empty.
 */
package com.apptimize;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the attributes of each {@link AttributeType} scope.
 */
public class AttributeStore {
    /**
     * PSEUDO and SESSION each take four of the eight scopes. In merge a later scope overwrites an
     * earlier one on a shared key, so here an ENROLLMENT key beats an APPLICATION key of the same
     * name.
     */
    private static final AttributeType[] PSEUDO = {AttributeType.APPLICATION, AttributeType.DEVICE, AttributeType.VARIANT, AttributeType.ENROLLMENT};
    private static final AttributeType[] SESSION = {AttributeType.USER, AttributeType.SESSION, AttributeType.CUSTOM, AttributeType.PROFILE};

    private final Map<AttributeType, Map<String, Object>> scopes = new EnumMap<AttributeType, Map<String, Object>>(AttributeType.class);

    /** Merges the data into the scope (a null value removes its key); returns whether anything changed. */
    public synchronized boolean setAttributes(AttributeType type, Map<String, Object> data) {
        Map<String, Object> scope = scopes.get(type);
        if (scope == null) scopes.put(type, scope = new HashMap<String, Object>());
        boolean changed = false;
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // remove and put both return the previous value, which is compared with the new one.
            // Putting 1 over 1 counts as no change, and removing an absent key compares null with
            // null, so that is no change either.
            Object old = entry.getValue() == null ? scope.remove(entry.getKey()) : scope.put(entry.getKey(), entry.getValue());
            changed |= !Utils.equalsNullSafe(old, entry.getValue());
        }
        return changed;
    }

    public synchronized Object getAttribute(AttributeType type, String key) {
        Map<String, Object> scope = scopes.get(type);
        return scope == null ? null : scope.get(key);
    }

    public synchronized Map<String, Object> getAttributesOfType(AttributeType type) {
        return merge(type);
    }

    public synchronized Map<String, Object> getAttributes(SelectionScheme scheme) {
        return merge(scheme.types);
    }

    /** Attributes the SDK sets itself. */
    public synchronized Map<String, Object> getPseudoAttributes() {
        return merge(PSEUDO);
    }

    /** Attributes the app sets. */
    public synchronized Map<String, Object> getSessionAttributes() {
        return merge(SESSION);
    }

    public synchronized Map<String, Object> getAllAttributes() {
        // values() is in declaration order, USER through PROFILE, so PROFILE wins on duplicate
        // keys.
        return merge(AttributeType.values());
    }

    /** Drops every attribute of the scope. */
    public synchronized void invalidate(AttributeType type) {
        scopes.remove(type);
    }

    private Map<String, Object> merge(AttributeType... types) {
        // A new map on every call, so callers may change it without touching the stored scopes.
        Map<String, Object> result = new HashMap<String, Object>();
        for (AttributeType type : types) {
            Map<String, Object> scope = scopes.get(type);
            if (scope != null) result.putAll(scope);
        }
        return result;
    }
}
