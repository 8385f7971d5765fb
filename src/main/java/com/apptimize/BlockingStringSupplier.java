/*
 * Supplies a String by posting a ValueTask to MainThreadExecutor with a shared AtomicReference,
 * then returning whatever that reference holds.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class BlockingStringSupplier implements ExecutorSupplier<String> {
    @Override
    public String get() {
        AtomicReference atomicReference = new AtomicReference(null);
        MainThreadExecutor.execute(new ValueTask(this, atomicReference));
        // The reference starts as null, so null comes back if the task has not set it by this
        // point.
        return (String) atomicReference.get();
    }
}
