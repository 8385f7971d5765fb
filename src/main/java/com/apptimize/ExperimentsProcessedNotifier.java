/*
 * Runnable that defers registering an experiments-processed listener. It posts a
 * ListenerRegistrationTask to MainThreadExecutor, and that task reads the listener back from this
 * object.
 */
package com.apptimize;

final class ExperimentsProcessedNotifier implements Runnable {
    final Apptimize.OnExperimentsProcessedListener listener;

    ExperimentsProcessedNotifier(Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.listener = onExperimentsProcessedListener;
    }

    @Override
    public void run() {
        MainThreadExecutor.execute(new ListenerRegistrationTask(this));
    }
}
