/*
 * Keeps registered sessions and view lifecycle listeners, and when handed an activity replays its
 * start to them. Sessions get created, started and resumed, and listeners get created and resumed,
 * in that order.
 */
package com.apptimize;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Activity monitor below API 14 (no lifecycle callbacks): the activities it is handed are passed on as shown. */
class LegacyActivityMonitor implements ActivityListener {
    final ClassLoader classLoader;
    /**
     * A dispatch iterates a snapshot of these copy-on-write lists, so an entry added during it is
     * first called for the next activity. Adding the same entry twice means it is called twice.
     */
    final List<SessionData> sessions = new CopyOnWriteArrayList<>();
    final List<ViewLifecycleListener> states = new CopyOnWriteArrayList<>();

    LegacyActivityMonitor(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    @Override
    public void handleActivity(Activity activity) {
        for (SessionData session : sessions) {
            session.activityCreated(activity);
            session.activityStarted(activity);
            session.activityResumed(activity);
        }
        for (ViewLifecycleListener state : states) {
            state.onCreated(activity);
            state.onResumed(activity);
        }
    }

    @Override
    public void handleSession(SessionData sessionData) {
        sessions.add(sessionData);
    }

    @Override
    public void handleState(ViewLifecycleListener viewLifecycleListener) {
        states.add(viewLifecycleListener);
    }
}
