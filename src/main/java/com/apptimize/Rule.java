package com.apptimize;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/** The left side of a {@link FilterCondition}: names the user value that is compared. */
public abstract class Rule {
    private static final Pattern VERSION = Pattern.compile("\\d+(\\.\\d+)+");
    protected final String name;
    private final int keyIndex;
    private ConfigSnapshot cachedFor;
    private Object cached;

    Rule(String name, int keyIndex) {
        this.name = name;
        this.keyIndex = keyIndex;
    }

    protected abstract Object lookup(ConfigSnapshot snapshot);

    /** Writes the rule under the key FilterCondition.fromJson reads it from. */
    public void writeJson(JSONObject json) throws JSONException {
        json.put(FilterCondition.STRINGS[keyIndex], name);
    }

    /** True when the user value is a dotted version number, so strings are compared as versions. */
    public boolean isVersion(ConfigSnapshot snapshot) {
        Object value = resolveValue(snapshot);
        return value instanceof String && VERSION.matcher((String) value).matches();
    }

    public Object resolveValue(ConfigSnapshot snapshot) {
        if (snapshot != cachedFor) {
            cached = lookup(snapshot);
            cachedFor = snapshot;
        }
        return cached;
    }

    public void reset() {
        cachedFor = null;
        cached = null;
    }
}
