package com.apptimize;

/** Runs the work of runOnNewThread on the worker thread, which owns the executor until it ends. */
class DelegateInvoker implements Runnable {
    final DelegatingRunnable owner;

    DelegateInvoker(DelegatingRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.executor.runExclusive(owner.runnable);
    }
}
