/*
 * Keeps the first ApptimizeVar seen for each name. run looks up the owner's variable name in
 * Apptimize.resultCache, caches the owner's variable when nothing is kept yet, and hands the kept
 * instance back through the reference.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/** Keeps one ApptimizeVar per name in Apptimize.resultCache and hands back the kept one. */
final class VariableLookup implements Runnable {
    final VariableProvider owner;
    final AtomicReference<ApptimizeVar> result;

    VariableLookup(VariableProvider owner, AtomicReference<ApptimizeVar> result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        ApptimizeVar var = owner.apptimizeVar;
        ApptimizeVar kept = Apptimize.resultCache.get(var.name);
        if (kept == null) {
            Apptimize.resultCache.put(var.name, var);
            kept = var;
        }
        result.set(kept);
    }
}
