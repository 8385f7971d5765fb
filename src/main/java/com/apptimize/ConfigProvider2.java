package com.apptimize;

/**
 * Gives the config state the {@link ExperimentManager} builds.
 */
class ConfigProvider2 implements ConfigProvider {
    final ExperimentManager manager;

    ConfigProvider2(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public ConfigSnapshot getConfig() {
        return manager.buildSnapshot();
    }
}
