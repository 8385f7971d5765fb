package com.apptimize;

/** Details of a setting that failed to save, for the error report. */
final class SettingErrorDetails {
    private final SettingsStore store;
    private final SettingEntry<?> entry;
    private final Exception error;

    SettingErrorDetails(SettingsStore store, SettingEntry<?> entry, Exception error) {
        this.store = store;
        this.entry = entry;
        this.error = error;
    }

    @Override
    public String toString() {
        return entry.field.getKey() + ": " + error;
    }
}
