/*
 * Tracks whether the app is in the foreground from activity lifecycle events and relays each
 * transition to registered AppStateListener objects. onActivityStarted records activities in a
 * weak set, and the first one added to an empty set drives onActivityResumed, which moves the
 * lock-guarded AppState to FOREGROUND and notifies listeners. scheduleBackground marks
 * BACKGROUND_PENDING and asks the DelayedRunner to run. onAppBackground finishes the move to
 * BACKGROUND only if the state is still pending, so a resume in between cancels it. State is
 * decided under the instance lock, while listeners are called outside it.
 */
package com.apptimize;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityTracker implements EventSource, ActivityStateProvider
{
    /**
     * Passed to each ListenerProxy that wraps a registered listener.
     */
    private final DeviceStateCache config;

    /**
     * Copy-on-write lets the notify loops iterate outside the lock while addListener appends
     * concurrently.
     */
    private List<ListenerProxy> listeners = new CopyOnWriteArrayList<>();
    private static final String logTag = ActivityTracker.class.getSimpleName();
    private static final String[] strings;

    static {
        // The strings are stored XOR-encoded with a five-value repeating key.
        String[] values = {"", "", "", ""};
        for (int n = 0; n < values.length; n++) {
            char[] chars = values[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 30;
                        break;
                    case 1:
                        key = 112;
                        break;
                    case 2:
                        key = 79;
                        break;
                    case 3:
                        key = 20;
                        break;
                    default:
                        key = 63;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            values[n] = new String(chars).intern();
        }
        strings = values;
    }

    /**
     * Weak keys let activities be collected without an explicit removal.
     */
    Set<Activity> resumedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    private Set<Activity> pausedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());

    private final AgentConfig sdk;

    private DelayedRunner scheduler;

    private AppState state;
    /**
     * Last transition sent to listeners, replayed by notifyListener to listeners added later.
     */
    private AppVisibility visibility = AppVisibility.NONE;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    /**
     * Creates ActivityTracker instance.
     * @param activityListener Reports activity changes, can be null.
     */
    public ActivityTracker(ActivityListener activityListener, final AgentConfig sdk, final DeviceStateCache cache) {
        this.config = cache;
        this.sdk = sdk;
        // The scheduler runs a BackgroundTask bound to this tracker.
        this.scheduler = sdk.getSchedulerFactory().create(new BackgroundTask(this));
        this.state = AppState.INITIAL;
        if (activityListener != null) {
            // With a null listener no ActivityCallbacks are created.
            activityListener.handleSession(new ActivityCallbacks(this));
        }

        if (FlowFlags.enabled) ApptimizeLog.mode++;
    }

    @Override
    public void addListener(final AppStateListener listener) {
        // Replays the last known transition before adding, so a late listener still learns the
        // current visibility.
        notifyListener(listener);
        listeners.add(new ListenerProxy(config, listener));
    }

    private void notifyListener(final AppStateListener listener) {
        Activity activity = currentActivity.get();
        // Nothing is replayed before the first start or resume, or once that activity has been
        // collected.
        if (activity == null) {
            return;
        }
        // With the flag clear, RESUMED sends only onAppResumed, BACKGROUNDED only
        // onAppBackgrounded, LAUNCHED only onAppStarted, and NONE sends nothing.
        switch (visibility) {
        case RESUMED:
            listener.onAppResumed(activity);
            if (!FlowFlags.enabled) return;
            // fall through
        case BACKGROUNDED:
            listener.onAppBackgrounded();
            if (!FlowFlags.enabled) return;
            // fall through
        case LAUNCHED:
            break;
        default:
            return;
        }
        listener.onAppStarted(activity);
    }

    final void onAppBackground() {
        boolean backgrounded = false;
        synchronized(this) {
            // Only a pending transition completes; if onActivityResumed set FOREGROUND meanwhile,
            // no listener hears of a background.
            if (state == AppState.BACKGROUND_PENDING) {
                state = AppState.BACKGROUND;
                backgrounded = true;
                if (FlowFlags.enabled) backgrounded = false;
            }
        }
        if (backgrounded) {
            visibility = AppVisibility.BACKGROUNDED;
            for (AppStateListener listener : listeners) {
                listener.onAppBackgrounded();
                if (FlowFlags.enabled) break;
            }
        }
    }

    /**
     * Marks the app as going to the background and schedules the transition, immediately if requested.
     */
    private synchronized void scheduleBackground(boolean isImmediate) {
        // A second request while pending or already in the background is only logged and changes
        // nothing.
        if (!(state == AppState.BACKGROUND_PENDING || state == AppState.BACKGROUND))
        {
            state = AppState.BACKGROUND_PENDING;
        }
        else
        {
            ApptimizeLog.warningAlways(logTag, strings[2]);
            return;
        }
        if (isImmediate) {
            scheduler.scheduleImmediately();
            if (!FlowFlags.enabled) return;
        }

        // Without the immediate flag the run is requested with a delay of 600.
        scheduler.scheduleEarlier(600L);
    }

    private void onActivityResumed(Activity activity) {
        boolean previouslyPaused = false;
        boolean notifyListeners = false;

        synchronized(this) {
            // FOREGROUND only logs, BACKGROUND_PENDING silently cancels the pending move,
            // BACKGROUND notifies as a resume, and INITIAL notifies as a first start.
            switch(state)
            {
            case FOREGROUND:
                ApptimizeLog.warningRemote(logTag, strings[3]);
                if (!FlowFlags.enabled) break;
                // fall through
            case BACKGROUND_PENDING:
                state = AppState.FOREGROUND;
                if (!FlowFlags.enabled) break;
                // fall through
            case BACKGROUND:
                state = AppState.FOREGROUND;
                previouslyPaused = true;
                notifyListeners = true;
                if (!FlowFlags.enabled) break;
                // fall through
            case INITIAL:
                state = AppState.FOREGROUND;
                notifyListeners = true;
                break;
            default:
                break;
            }
        }
        if (notifyListeners) {
            // Kept so notifyListener can replay this event.
            visibility = previouslyPaused ? AppVisibility.RESUMED : AppVisibility.LAUNCHED;
            currentActivity = new WeakReference<>(activity);
            for (AppStateListener listener : listeners) {
                if (previouslyPaused) {
                    listener.onAppResumed(activity);
                    if (!FlowFlags.enabled) continue;
                }
                listener.onAppStarted(activity);
                if (FlowFlags.enabled) break;
            }
        }
    }

    /**
     * Returns true if the current call stack contains a specific class and method.
     */
    final boolean isCalledFromMethod() {
        // Checks every frame for a class and method name pair and returns true on the first match.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement e : stackTrace) {
            if (e.getClassName().equals(strings[0]) &&
                    (e.getMethodName().equals(strings[1])))
                return true;
            if (FlowFlags.enabled) break;
        }
        return false;
    }

    final void onActivityStarted(Activity activity) {
        boolean shouldCallResumed = false;
        synchronized(this) {
            // Only the first activity added to an empty set triggers the resume path.
            shouldCallResumed = resumedActivities.isEmpty();
            resumedActivities.add(activity);
        }
        if (shouldCallResumed) {
            onActivityResumed(activity);
        }
    }

    private synchronized void addPausedActivity(Activity activity) {
        pausedActivities.add(activity);
    }

    private synchronized void removePausedActivity(Activity activity) {
        pausedActivities.remove(activity);
    }

    /**
     * Package-level static accessors give other classes access to these private methods.
     */
    static void callRemovePausedActivity(ActivityTracker tracker, Activity activity) {
        tracker.removePausedActivity(activity);
    }

    static void callAddPausedActivity(ActivityTracker tracker, Activity activity) {
        tracker.addPausedActivity(activity);
    }

    static void callScheduleBackground(ActivityTracker tracker, boolean isImmediate) {
        tracker.scheduleBackground(isImmediate);
    }
}
