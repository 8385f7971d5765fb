/*
 * valuesEqual and mapsEqual call each other, so a map inside a list inside a map is compared
 * element by element down to the leaves, where JsonUtils.isEqual decides. sameEntries runs the
 * same check as mapsEqual.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;

/** Value comparison for attribute maps (numbers compare by value, nested maps and lists deeply). */
public final class MapUtils {
    private MapUtils() {
    }

    public static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Map && b instanceof Map) return mapsEqual((Map<?, ?>) a, (Map<?, ?>) b);
        // A map paired with a list, or either one paired with a scalar, falls through to
        // JsonUtils.isEqual.
        if (a instanceof List && b instanceof List) {
            List<?> x = (List<?>) a, y = (List<?>) b;
            if (x.size() != y.size()) return false;
            for (int i = 0; i < x.size(); i++) {
                if (!valuesEqual(x.get(i), y.get(i))) return false;
            }
            return true;
        }
        return JsonUtils.isEqual(a, b);
    }

    public static boolean mapsEqual(Map<?, ?> a, Map<?, ?> b) {
        // Two null maps are equal, and one null map is unequal to any map.
        if (a == null || b == null) return a == b;
        if (a.size() != b.size()) return false;
        for (Map.Entry<?, ?> entry : a.entrySet()) {
            // containsKey tells a missing key from one mapped to null: {a=null} and {b=null} have
            // the same size but differ.
            if (!b.containsKey(entry.getKey()) || !valuesEqual(entry.getValue(), b.get(entry.getKey()))) return false;
        }
        return true;
    }

    public static boolean sameEntries(Map<?, ?> a, Map<?, ?> b) {
        return mapsEqual(a, b);
    }
}
