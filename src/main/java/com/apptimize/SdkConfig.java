package com.apptimize;

import java.util.Map;
import java.util.Set;

/**
 * Settings of the SDK that the experiment engine reads: the session value sets, the config changer run on
 * each refresh, and the provider of the current config state.
 */
public class SdkConfig implements ConfigProvider {
    private final SessionInfo settings;
    private final RefreshListener configChanger;
    private ConfigProvider provider;

    public SdkConfig(SessionInfo settings, RefreshListener configChanger) {
        this.settings = settings;
        this.configChanger = configChanger;
    }

    public synchronized void setProvider(ConfigProvider provider) {
        this.provider = provider;
    }

    /** The config state of the provider set last. */
    @Override
    public synchronized ConfigSnapshot getConfig() {
        return provider.getConfig();
    }

    public RefreshListener getConfigChanger() {
        return configChanger;
    }

    public SessionInfo getSettings() {
        return settings;
    }

    public Map<String, Set<String>> getValueSets() {
        return settings.getValue();
    }
}
