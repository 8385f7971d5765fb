package com.apptimize;

import org.json.JSONException;

/** A value a SettingsStore saves under getKey() and loads back through setValue. */
public abstract class FieldBase<T> {
    public abstract String getName();

    public abstract T getValue() throws JSONException;

    public abstract void setValue(T value) throws JSONException;

    public String getKey() {
        return getName();
    }

    /** True when the saved value is to be removed instead of written. */
    public boolean isCleared() {
        return false;
    }
}
