/*
 * Pairs a property key with the value a change sets, alongside the element id held by
 * ElementRecord; both are fixed at construction.
 */
package com.apptimize;

/** One property value that a change sets. */
public class VariableRecord extends ElementRecord {
    private final String key;
    private final Object value;

    public VariableRecord(Long id, String key, Object value) {
        super(id);
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }
}
