/*
 * Wraps one variant pass as a Runnable that can be handed to an executor; run forwards the stored
 * variant and first-run flag to the manager's runVariantPass.
 */
package com.apptimize;

class AbVariantRunnable implements Runnable {
    final ExperimentManager manager;
    final AbVariant abVariant;
    final boolean firstRun;

    AbVariantRunnable(ExperimentManager manager, AbVariant variant, boolean firstRun) {
        this.manager = manager;
        this.abVariant = variant;
        this.firstRun = firstRun;
    }

    @Override
    public void run() {
        manager.runVariantPass(abVariant, firstRun);
    }
}
