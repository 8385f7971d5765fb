package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Supplies the variable by resolving it through {@link MainThreadExecutor}.
 */
final class VariableProvider implements ExecutorSupplier {
    final ApptimizeVar apptimizeVar;

    VariableProvider(ApptimizeVar apptimizeVar) {
        this.apptimizeVar = apptimizeVar;
    }

    @Override
    public ApptimizeVar getVariable() {
        final AtomicReference<ApptimizeVar> variableReference = new AtomicReference<>();
        MainThreadExecutor.execute(new VariableLookup(this, variableReference));
        return variableReference.get();
    }
}
