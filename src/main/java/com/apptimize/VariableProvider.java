/*
 * Returns the resolved variable by passing a VariableLookup to MainThreadExecutor.execute and then
 * reading the AtomicReference the lookup was given.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Supplies the variable by resolving it through {@link MainThreadExecutor}.
 */
final class VariableProvider implements ExecutorSupplier<ApptimizeVar> {
    final ApptimizeVar apptimizeVar;

    VariableProvider(ApptimizeVar apptimizeVar) {
        this.apptimizeVar = apptimizeVar;
    }

    @Override
    public ApptimizeVar get() {
        final AtomicReference<ApptimizeVar> variableReference = new AtomicReference<>();
        MainThreadExecutor.execute(new VariableLookup(this, variableReference));
        // Returns null if the lookup has not set the reference by the time execute returns.
        return variableReference.get();
    }
}
