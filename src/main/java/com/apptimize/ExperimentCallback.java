package com.apptimize;

/** Receives each result of the experiment engine; {@code forced} is true while a QA forced state is active. */
public interface ExperimentCallback {
    void onResult(MetricsState refresh, boolean forced);
}
