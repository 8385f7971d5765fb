package com.apptimize;

/**
 * On the main thread, removes the forced variant of its {@link VariantClearTask}.
 */
final class VariantClearAction implements Runnable {
    final VariantClearTask task;

    VariantClearAction(VariantClearTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (Apptimize.core == null) return;
        Apptimize.core.getExperimentStore().removeForcedId(task.variantId);
    }
}
