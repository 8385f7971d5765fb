package com.apptimize;

/** Keeps the settings the last refresh built; they are handed to the next refresh's targeting as its settings. */
public class StrategyStore {
    private Defaults settings = Defaults.source;

    public synchronized void update(Defaults settings) {
        this.settings = settings;
    }

    public synchronized Defaults getSettings() {
        return settings;
    }
}
