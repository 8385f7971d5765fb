package com.apptimize;

public interface ValueResolver<T> {
    T resolve(String key) throws org.json.JSONException;
}
