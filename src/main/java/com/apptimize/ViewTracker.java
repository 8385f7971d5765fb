/*
 * Hooks view classes so that views can be tracked. The constructor takes the lifecycle from the
 * factory, checks that a class can be loaded, and hooks a fixed set of classes found through the
 * given loader, placing a ChildViewHook on each class's method that takes a ViewGroup and an int.
 * track() adds a ViewHook to a single view's class when isTrackable matches it. Track ids live in
 * a weak map, and listeners in a copy-on-write list.
 */
package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ViewTracker {
    ViewAgentFactory factory;
    ViewLifecycle lifecycle;
    /**
     * Keys are held weakly, so tracked objects can still be collected; getTrackId returns null for
     * objects without an id.
     */
    final Map<Object, Integer> viewIds = new WeakHashMap();
    /**
     * Iteration works on a snapshot, so listeners can be added while others are being notified.
     */
    final List<TrackListener> listeners = new CopyOnWriteArrayList();

    private boolean warned = false;
    private boolean initialized = false;

    // String table, stored XOR-masked and decoded once at class load
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    static final String TAG = ViewTracker.class.getSimpleName();

    /**
     * XORs each char with one of five masks chosen by index mod 5; for example, index 8 uses 8 % 5
     * = 3, which is mask 34. The result is interned.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 6;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 63;
                    break;
                case 3:
                    mask = 34;
                    break;
                default:
                    mask = 36;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * A class that cannot be found is reported as CLASS_NOT_FOUND, and construction continues.
     */
    private static void verifyClass(AgentConfig config) {
        try {
            Class.forName(STRINGS[1]);
            ApptimizeLog.debug(TAG, STRINGS[0]);
        } catch (ClassNotFoundException e) {
            config.getErrorReporter().report(ErrorCode.CLASS_NOT_FOUND);
        }
    }

    /**
     * hookLoader runs last, after the lifecycle is set and the class check is done.
     */
    public ViewTracker(ViewAgentFactory factory, ClassLoader loader, AgentConfig config) {
        this.factory = factory;
        lifecycle = factory.getViewLifecycle();
        verifyClass(config);
        hookLoader(loader);
    }

    public static boolean isTrackable(View view) {
        return ClassInspector.matches(view, STRINGS[9]);
    }

    /**
     * Synchronized so that concurrent calls install hooks one at a time; views that do not match
     * are left alone.
     */
    public synchronized void track(View view) {
        if (isTrackable(view)) {
            MethodHooks.hookMethods(view.getClass(), STRINGS[8], new ViewHook(this));
        }
    }

    private void hookLoader(ClassLoader loader) {
        // The initialized flag limits hooking to one run per instance; classes the loader cannot
        // find are skipped without logging.
        if (initialized) return;
        initialized = true;
        for (String className : new String[] {STRINGS[6], STRINGS[4], STRINGS[5], STRINGS[7]}) {
            try {
                Class<?> loadedClass = loader.loadClass(className);
                hookClass(loadedClass);
            } catch (ClassNotFoundException e) {
                // class is not available to this loader; skip it
            }
        }
    }

    /**
     * A missing method produces an error log on each failure, while logMissing warns only once per
     * tracker.
     */
    private void hookClass(Class<?> targetClass) {
        try {
            MethodHooks.hookOnce(
                    ClassInspector.findMethod(targetClass, STRINGS[3], ViewGroup.class, int.class),
                    new ChildViewHook(this));
        } catch (NoSuchMethodException e) {
            logMissing();
            ApptimizeLog.error(TAG, STRINGS[2], e);
        }
    }

    public void addListener(TrackListener listener) {
        listeners.add(listener);
    }

    public Integer getTrackId(Object object) { return viewIds.get(object); }

    /**
     * The warned flag keeps the warning to the first missing method.
     */
    private void logMissing() {
        if (!warned) {
            ApptimizeLog.warningAlways(TAG, STRINGS[10]);
            warned = true;
        }
    }
}
