package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/** Supplies the value a record is compared with when it lacks a key (MAP_MATCH); none by default. */
public class ComparisonOptions implements ValueResolver<Object> {
    private final Map<String, Object> defaults = new HashMap<>();

    @Override
    public Object resolve(String key) {
        return defaults.get(key);
    }
}
