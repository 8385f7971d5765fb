package com.apptimize;

/** A setup property with an unknown key or a bad value. */
public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }
}
