/*
 * Clears Apptimize's result cache and pending state, shuts down any running agent and, when the
 * owning ResetOperation's setupAgain is set, sets it up again with the old agent's context, app
 * key, options and setup callback.
 */
package com.apptimize;

import android.content.Context;

import java.util.HashMap;

class ApptimizeResetTask implements Runnable {
    @Override
    public void run() {
        Apptimize.resultCache = new HashMap<>();
        Apptimize.pendingState = null;
        if (Apptimize.agent == null) return;

        // Read before shutdown so the new setup can reuse them.
        Context appContext = Apptimize.agent.getContext();
        String appKey = Apptimize.agent.getAppKey();
        Apptimize.agent.shutdown();

        if (outer.setupAgain) {
            Apptimize.setupInternal(appContext,
                    appKey,
                    DeviceEnvironment.buildSessionState(appContext),
                    Apptimize.agent.getOptions(),
                    Apptimize.agent.getSetupCallback());
        }
    }
    final ResetOperation outer;

ApptimizeResetTask(ResetOperation outer){
 this.outer = outer;
}
}
