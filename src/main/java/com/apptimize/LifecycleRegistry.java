/*
 * Collects sessions and feeds them activity callbacks through the dispatcher it registers with the
 * Application at construction. View lifecycle listeners are adapted into sessions, so both share
 * one list and one dispatch path.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity monitor: registers a LifecycleDispatcher with the Application, which hands every
 * activity callback to each SessionData registered here.
 */
class LifecycleRegistry implements ActivityListener {
    final List<SessionData> sessions = new CopyOnWriteArrayList<>();

    LifecycleRegistry(Application application) {
        // Registration happens once, here, and hands the dispatcher this registry as its source of
        // sessions.
        LifecycleRegistrar.register(application, new LifecycleDispatcher(this));
    }

    /** Catches the sessions up with an activity that was already running when the monitor started. */
    @Override
    public void handleActivity(Activity activity) {
        for (SessionData session : sessions) {
            session.activityCreated(activity);
            session.activityStarted(activity);
            session.activityResumed(activity);
        }
    }

    @Override
    public void handleSession(SessionData sessionData) {
        sessions.add(sessionData);
    }

    @Override
    public void handleState(final ViewLifecycleListener listener) {
        // The adapter forwards only created, resumed and destroyed; started, paused, stopped and
        // save-state calls do nothing. So an activity caught up by handleActivity gives the
        // listener onCreated and then onResumed.
        sessions.add(new SessionData() {
            public void activityCreated(Activity activity) {
                listener.onCreated(activity);
            }

            public void activityStarted(Activity activity) {
            }

            public void activityResumed(Activity activity) {
                listener.onResumed(activity);
            }

            public void activityPaused(Activity activity) {
            }

            public void activityStopped(Activity activity) {
            }

            public void activitySaveInstanceState(Activity activity) {
            }

            public void activityDestroyed(Activity activity) {
                listener.onDestroyed(activity);
            }
        });
    }
}
