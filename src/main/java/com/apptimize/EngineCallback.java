package com.apptimize;

/**
 * Takes each refresh result of the engine into the {@link ExperimentManager} and tells its listeners.
 */
class EngineCallback implements ExperimentCallback {
    final ExperimentManager manager;

    EngineCallback(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(MetricsState refresh, boolean forced) {
        manager.applyRefresh(forced, refresh);
        for (ExperimentListener listener : manager.experimentListeners) listener.onExperimentsChanged();
        for (Apptimize.OnExperimentsProcessedListener listener : manager.processedListeners)
            listener.onExperimentsProcessed();
    }
}
