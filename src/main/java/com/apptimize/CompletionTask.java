/*
 * Runs, on whatever thread runs this task, every callback queued in the loader under one request
 * id.
 */
package com.apptimize;

import java.util.List;

/** Runs the callbacks of a finished image request. */
class CompletionTask implements Runnable {
    final ImageLoader loader;
    final int requestId;

    CompletionTask(ImageLoader loader, int requestId) {
        this.loader = loader;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // Removing the list rather than reading it makes the callbacks run once, and a later run
        // for the same id finds null and does nothing.
        List<Runnable> callbacks = loader.callbacksByRequest.remove(requestId);
        if (callbacks != null) {
            for (Runnable callback : callbacks) {
                callback.run();
            }
        }
    }
}
