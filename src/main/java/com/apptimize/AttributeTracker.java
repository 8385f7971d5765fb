package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The feature flags of the current config, each evaluated from its filter against the user's state. */
public class AttributeTracker {
    private Map<String, Boolean> attributes = Collections.emptyMap();

    public synchronized void update(Map<String, FilterCondition> definitions, ConfigSnapshot snapshot) {
        Map<String, Boolean> result = new HashMap<String, Boolean>();
        for (Map.Entry<String, FilterCondition> entry : definitions.entrySet()) {
            result.put(entry.getKey(), Boolean.TRUE.equals(entry.getValue().evaluate(snapshot)));
        }
        attributes = Collections.unmodifiableMap(result);
    }

    public synchronized Map<String, Boolean> getAttributes() {
        return attributes;
    }
}
