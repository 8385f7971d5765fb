/*
 * Wraps one AppStateListener and forwards its three callbacks only while the guard does not
 * suppress them.
 */
package com.apptimize;

import android.app.Activity;

/** Hands app state changes on to a listener unless the kill switch suppresses the SDK. */
class ListenerProxy implements AppStateListener {
    private final DeviceStateCache guard;
    private final AppStateListener listener;

    ListenerProxy(DeviceStateCache guard, AppStateListener listener) {
        this.guard = guard;
        this.listener = listener;
    }

    /**
     * With no guard, nothing is suppressed. With a guard, a true isEnabled drops the callback and
     * a false one forwards it.
     */
    private boolean suppressed() {
        return guard != null && guard.isEnabled();
    }

    @Override
    public void onAppStarted(Activity activity) {
        if (!suppressed()) listener.onAppStarted(activity);
    }

    @Override
    public void onAppResumed(Activity activity) {
        if (!suppressed()) listener.onAppResumed(activity);
    }

    @Override
    public void onAppBackgrounded() {
        if (!suppressed()) listener.onAppBackgrounded();
    }
}
