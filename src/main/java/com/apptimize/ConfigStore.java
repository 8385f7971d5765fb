/*
 * Read access to keyed configuration values: as a whole map, as raw values, as presence checks or
 * as boolean flags.
 */
package com.apptimize;

import java.util.Map;

public interface ConfigStore {
    Map<String, Object> asMap();
    Object getValue(String key);
    boolean hasKey(String key);
    boolean getFlag(String key);
}
