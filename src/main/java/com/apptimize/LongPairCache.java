/*
 * Holds two maps from long ids to long values: a main map kept as a read-only snapshot that is
 * replaced whole, and an extra map that is changed in place. fromJson builds an instance from two
 * named JSON objects whose keys are decimal strings, and toJson writes both maps back with string
 * keys. updateKeys prunes both maps against a current key set and seeds new keys in the main map.
 * Every instance method is synchronized on the cache, so a caller never sees one map updated while
 * the other is half done.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LongPairCache {
    /**
     * Always either emptyMap or wrapped in Collections.unmodifiableMap, so getMainMap can return
     * it directly without callers being able to change it; updates swap in a new map.
     */
    private Map<Long, Long> mainMap;
    /**
     * A plain mutable HashMap; outside callers only get the read-only view from getExtraMap.
     */
    private Map<Long, Long> extraMap;

    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Decodes an XOR-obfuscated string literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The five keys cycle by position, as index mod 5.
            switch (index % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    LongPairCache() {
        this.mainMap = Collections.emptyMap();
        this.extraMap = new HashMap();
    }

    private LongPairCache(Map<Long, Long> mainMap, Map<Long, Long> extraMap) {
        // Both maps are copied, so the cache does not share storage with the maps that were passed
        // in.
        this.mainMap = Collections.unmodifiableMap(new HashMap(mainMap));
        this.extraMap = new HashMap(extraMap);
    }

    static LongPairCache fromJson(JSONObject jsonObject) throws JSONException {
        Map<Long, Long> mainEntries = parseLongMap(STRINGS[4], jsonObject);
        Map<Long, Long> extraEntries = parseLongMap(STRINGS[3], jsonObject);
        return new LongPairCache(mainEntries, extraEntries);
    }

    private static Map<Long, Long> parseLongMap(String name, JSONObject jsonObject) throws JSONException {
        int flag = ControlFlags.value;
        Map rawMap = JsonHelper.readMap(name, jsonObject, Long.class);
        HashMap result = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) rawMap.entrySet()) {
            // JSON object keys are strings, so each one must parse as a decimal long; a key such
            // as "12a" raises NumberFormatException, which is rethrown as JSONException with the
            // key appended.
            String entryKey = (String) entry.getKey();
            try {
                result.put(Long.valueOf(Long.parseLong(entryKey)), entry.getValue());
            } catch (NumberFormatException e) {
                throw new JSONException(STRINGS[0] + entryKey);
            }
            if (flag != 0) {
                break;
            }
        }
        return result;
    }

    synchronized JSONObject toJson() throws JSONException {
        JSONObject jsonObject;
        jsonObject = new JSONObject();
        jsonObject.put(STRINGS[2], toJsonObject(this.mainMap));
        jsonObject.put(STRINGS[1], toJsonObject(this.extraMap));
        return jsonObject;
    }

    private synchronized JSONObject toJsonObject(Map<Long, Long> map) {
        JSONObject jsonObject;
        int flag = ControlFlags.value;
        HashMap result = new HashMap();
        for (Map.Entry<Long, Long> entry : map.entrySet()) {
            // Keys become decimal strings, so 42L is written as "42", the form parseLongMap reads
            // back.
            result.put(String.valueOf(entry.getKey()), entry.getValue());
            if (flag != 0) {
                break;
            }
        }
        jsonObject = new JSONObject(result);
        return jsonObject;
    }

    synchronized boolean updateKeys(Set<Long> keys, long defaultValue) {
        boolean changed;
        int flag = ControlFlags.value;
        HashMap newMainMap = new HashMap();
        HashMap newExtraMap = new HashMap();
        // With a null key set both new maps stay empty, so every existing entry is dropped.
        if (keys != null) {
            for (Long key : keys) {
                // Carries over the stored value for a key that is still wanted.
                if (this.mainMap.containsKey(key)) {
                    newMainMap.put(key, this.mainMap.get(key));
                }
                // A key missing from the main map is seeded with defaultValue.
                if (!this.mainMap.containsKey(key) || flag != 0) {
                    newMainMap.put(key, Long.valueOf(defaultValue));
                }
                // Extra entries survive only for keys in the set; this method never adds new keys
                // to the extra map.
                if (this.extraMap.containsKey(key)) {
                    newExtraMap.put(key, this.extraMap.get(key));
                }
                if (flag != 0) {
                    break;
                }
            }
        }
        // Comparing contents instead of references keeps the old snapshot when nothing changed: a
        // main map {1:5} rebuilt as {1:5} compares equal, so changed stays false.
        if (this.mainMap.equals(newMainMap)) {
            changed = false;
        } else {
            this.mainMap = Collections.unmodifiableMap(newMainMap);
            changed = true;
        }
        // A change in either map makes the result true; the new extra map is stored directly
        // because no one else holds a reference to it.
        if (!this.extraMap.equals(newExtraMap)) {
            changed = true;
            this.extraMap = newExtraMap;
        }
        return changed;
    }

    /**
     * Stores value under key only when the extra map has no entry for it, so the first recorded
     * value wins; the result tells whether it was stored.
     */
    synchronized boolean addIfAbsent(long key, long otherValue, long value) {
        boolean added;
        if (this.extraMap.containsKey(Long.valueOf(key))) {
            added = false;
        } else {
            this.extraMap.put(Long.valueOf(key), Long.valueOf(value));
            added = true;
        }
        return added;
    }

    synchronized boolean hasEntry(long key) {
        return this.extraMap.containsKey(Long.valueOf(key));
    }

    synchronized Map<Long, Long> getMainMap() {
        return this.mainMap;
    }

    synchronized Map<Long, Long> getExtraMap() {
        // Returns a read-only view of the live map rather than a copy, so later additions from
        // addIfAbsent show through it.
        return Collections.unmodifiableMap(this.extraMap);
    }
}
