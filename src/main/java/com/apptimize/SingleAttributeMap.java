package com.apptimize;

import java.util.HashMap;

/**
 * Attribute map holding one key and value.
 */
class SingleAttributeMap extends HashMap<String, Object> {
    final ExperimentManager manager;

    SingleAttributeMap(ExperimentManager manager, String key, Object value) {
        this.manager = manager;
        put(key, value);
    }
}
