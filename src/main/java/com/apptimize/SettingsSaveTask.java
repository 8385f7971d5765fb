/*
 * Runnable that, when run, asks its SettingsStore to save all settings.
 */
package com.apptimize;

final class SettingsSaveTask implements Runnable {
    private final SettingsStore store;

    SettingsSaveTask(SettingsStore store) {
        this.store = store;
    }

    @Override
    public void run() {
        store.saveAll();
    }
}
