package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class MapValidator {
    private MapValidator() {
    }

    /** Only JSON-like values (strings, numbers, booleans, null, maps and lists of them) may be kept. */
    static void validate(Map<String, Object> values) {
        for (Object value : values.values()) check(value);
    }

    private static void check(Object value) {
        if (value instanceof Map) {
            for (Object v : ((Map<?, ?>) value).values()) check(v);
        } else if (value instanceof List) {
            for (Object v : (List<?>) value) check(v);
        } else if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean)) {
            throw new IllegalArgumentException(value.getClass().getName());
        }
    }

    /** The path element of a view: its class, key and index. */
    static JsonDataMap build(Class<?> viewClass, String key, Integer index) {
        Map<String, Object> values = new HashMap<>();
        values.put("class", viewClass.getName());
        if (key != null) values.put("key", key);
        if (index != null) values.put("index", index);
        return new JsonDataMap(values);
    }
}
