/*
 * Turns text into a value of type T. Implementations may throw JSONException when parsing fails.
 */
package com.apptimize;

public interface ValueResolver<T> {
    T resolve(String text) throws org.json.JSONException;
}
