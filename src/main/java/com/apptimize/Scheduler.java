package com.apptimize;

/** Runs the sync that the dashboard asks for: the pending events go to the server now. */
class Scheduler {
    void trigger() {
        SdkManager core = Apptimize.core;
        if (core != null) {
            core.getExperimentStore().uploadEvents();
        }
    }
}
