package com.apptimize;

/**
 * Provides a snapshot of config state.
 */
public interface ConfigProvider {
    public ConfigSnapshot getConfig();
}
