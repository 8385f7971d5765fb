/*
 * Stores the platform's http.agent system property in the shared reference when run, so a caller
 * can read it afterwards; the reference holds null if the property is unset.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Reads the platform's default HTTP agent string for BlockingStringSupplier. */
class ValueTask implements Runnable {
    final BlockingStringSupplier supplier;
    final AtomicReference<String> result;

    ValueTask(BlockingStringSupplier supplier, AtomicReference<String> result) {
        this.supplier = supplier;
        this.result = result;
    }

    @Override
    public void run() {
        result.set(System.getProperty("http.agent"));
    }
}
