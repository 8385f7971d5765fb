/*
 * Wraps an ActivityUpdateListener so updates reach it only while the guard is absent or disabled;
 * if the guard is enabled once the delegate returns, GuardNotifier is told it was triggered. A
 * null guard forwards every update.
 */
package com.apptimize;

import android.app.Activity;

class GuardedCallback implements ActivityUpdateListener
{
    private final DeviceStateCache guard;
    private final ActivityUpdateListener delegate;

    public GuardedCallback(final DeviceStateCache guard, final ActivityUpdateListener callbacks)
    {
        this.guard = guard;
        this.delegate = callbacks;
    }

    @Override
    public void update()
    {
        if (guard != null && guard.isEnabled()) return;

        delegate.update();

        if (guard != null && guard.isEnabled()) {
            GuardNotifier.notifyTriggered();
        }
    }

    @Override
    public void update(final Activity current)
    {
        if (guard != null && guard.isEnabled()) return;
        
        delegate.update(current);
        if (guard != null && guard.isEnabled()) {
            GuardNotifier.notifyTriggered();
        }
    }
}
