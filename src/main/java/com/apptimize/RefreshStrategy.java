package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/** Gathers the settings of the experiments a refresh kept, merged into one {@link Defaults}. */
public class RefreshStrategy {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public static RefreshStrategy create() {
        return new RefreshStrategy();
    }

    public void add(Defaults settings) {
        values.putAll(settings.asMap());
    }

    public Defaults build() {
        return new Defaults(values);
    }
}
