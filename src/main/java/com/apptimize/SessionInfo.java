package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** The session's named value sets (group name to members) that targeting filters test. */
public class SessionInfo {
    private Map<String, Set<String>> value = Collections.emptyMap();

    public synchronized Map<String, Set<String>> getValue() {
        return value;
    }

    public synchronized void setValue(Map<String, Set<String>> value) {
        this.value = Collections.unmodifiableMap(new HashMap<String, Set<String>>(value));
    }
}
