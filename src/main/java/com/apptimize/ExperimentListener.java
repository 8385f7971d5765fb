package com.apptimize;

/**
 * Hears that the experiments were processed again.
 */
public interface ExperimentListener {
    void onExperimentsChanged();
}
