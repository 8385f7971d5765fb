/*
 * Runnable that, when run, passes a VariantClearAction for its variant id to
 * MainThreadExecutor.execute.
 */
package com.apptimize;

final class VariantClearTask implements Runnable {
    final Long variantId;

    VariantClearTask(Long variantId) {
        this.variantId = variantId;
    }

    @Override
    public void run() {
        MainThreadExecutor.execute(new VariantClearAction(this));
    }
}
