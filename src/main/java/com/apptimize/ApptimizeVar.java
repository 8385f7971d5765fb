package com.apptimize;

/**
 * A dynamic variable: its value comes from the running experiments, else its default.
 * One object per name (the first one made is kept, see VariableLookup).
 */
public class ApptimizeVar<T> {
    final String name;
    final String type;
    final String subtype;
    final T defaultValue;

    ApptimizeVar(String name, String type, String subtype, T defaultValue) {
        this.name = name;
        this.type = type;
        this.subtype = subtype;
        this.defaultValue = defaultValue;
    }

    /** Makes (or finds) the variable of this name; type and subtype are the server's type names. */
    @SuppressWarnings("unchecked")
    public static <T> ApptimizeVar<T> create(String name, String type, String subtype, T defaultValue) {
        return (ApptimizeVar<T>) new VariableProvider(new ApptimizeVar<T>(name, type, subtype, defaultValue)).get();
    }

    public String name() {
        return name;
    }

    /** The current value. */
    public T value() {
        SdkManager core = Apptimize.core;
        return core != null ? core.getVariable(this) : defaultValue;
    }
}
