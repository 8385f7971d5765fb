package com.apptimize;

/**
 * Gives the config state the {@link ExperimentManager} builds.
 */
class ManagerConfigProvider implements ConfigProvider {
    final ExperimentManager manager;

    ManagerConfigProvider(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public ConfigSnapshot getConfig() {
        return manager.buildSnapshot();
    }
}
