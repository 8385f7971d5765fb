package com.apptimize;

/** Holds the LongPairCache that JsonConfigField saves and loads. */
class ConfigHolder {
    static final String logTag = ConfigHolder.class.getSimpleName();
    LongPairCache cache = new LongPairCache();
}
