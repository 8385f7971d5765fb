/*
 * Runs the startup sequence using the context of the owning ConfigLoadTask's init task: hook
 * installation, runtime configuration and start, an activity monitor chosen by platform level, and
 * activity and screen-view tracking built on that monitor. Its results go into static fields of
 * the central class, where other code reads them. Hook problems signalled through return values
 * are logged or reported, and startup continues.
 */
package com.apptimize;

import android.app.Activity;
import android.os.Build;

class StartupRunnable implements Runnable {

    final ConfigLoadTask outer;
    final boolean enableQALogs;

    StartupRunnable(ConfigLoadTask outer, boolean enableQALogs) {
        this.outer = outer;
        this.enableQALogs = enableQALogs;
    }

    @Override
    public void run() {
        int state = Apptimize.state;

        // Initialize the important Apptimize subsystems
        boolean skipHooks = Apptimize.shouldSkipHooks();
        if (skipHooks) {
            ApptimizeLog.warningAlways(Apptimize.logTag, strings[0]);
        }
        // A nonzero state installs hooks even when skipping was requested; the warning above is
        // still logged.
        if (!skipHooks || state != 0) {
            // Short-circuiting means hooks are initialized only when the runtime reports
            // availability; either failure logs the same warning.
            if (!Apptimize.runtime.isAvailable(strings[2]) ||
                    !MethodHooks.initialize(outer.initTask.context, Apptimize.agent, enableQALogs)) {
                ApptimizeLog.warningAlways(Apptimize.logTag, strings[1]);
            }
        }

        Apptimize.runtime.configure(Apptimize.agent);

        // Runs whatever initialize returned; readiness is checked afterwards, and a hook layer
        // that is not ready is reported without stopping startup.
        MethodHooks.setupWithName(Apptimize.agent, outer.initTask.context,
                Apptimize.runtime.nameFor(outer.initTask.context));
        if (!MethodHooks.isReady()) {
            Apptimize.agent.getErrorReporter().report(ErrorCode.HOOKS_NOT_READY);
        }
        Apptimize.runtime.start();

        // Below API level 14 a legacy monitor built on the context's class loader is used, and a
        // context that is itself an Activity is handed to it directly.
        if (Build.VERSION.SDK_INT < 14) {
            Apptimize.activityMonitor = new LegacyActivityMonitor(outer.initTask.context.getClassLoader());
            if (outer.initTask.context instanceof Activity) {
                Apptimize.activityMonitor.handleActivity((Activity) outer.initTask.context);
                if (state != 0) {
                    Apptimize.activityMonitor = ActivityMonitors.create(outer.initTask.context);
                }
            }
        } else {
            Apptimize.activityMonitor = ActivityMonitors.create(outer.initTask.context);
        }

        // Everything that depends on a monitor is skipped when none was created.
        if (Apptimize.activityMonitor != null) {
            Apptimize.activityTracker = new ActivityTracker(Apptimize.activityMonitor,
                    Apptimize.agent, Apptimize.runtime.getSettings());
            // Without a core object the tracker is built but not registered with the experiment
            // and data stores, and no screen-view tracker is made.
            if (Apptimize.core != null) {
                Apptimize.core.getExperimentStore().registerCallback(Apptimize.activityTracker);
                Apptimize.core.getDataStore().register(Apptimize.activityTracker);
            }
            Apptimize.activityObserver = new ActivityObserver(Apptimize.activityMonitor,
                    Apptimize.agent,
                    Apptimize.runtime);
            if (Apptimize.core != null) {
                // One ViewLifecycle instance is shared by the screen-view tracker and its image
                // loader.
                ViewLifecycle queue = new ViewLifecycle();
                Apptimize.viewTracker = new ScreenViewTracker(outer.initTask.context.getClassLoader(), Apptimize.activityMonitor,
                        Apptimize.core.getDataStore(), Apptimize.agent, Apptimize.core.getExperimentStore(), queue,
                        new ImageLoader(outer.initTask.context, queue, ThreadPools.threadPool, new NetworkMonitor(), Apptimize.agent), false);
            }
        }
        if (ApptimizeLog.mode != 0) {
            state++;
            Apptimize.state = state;
        }
    }

    private static final String[] strings = decode(new String[]{"", "", ""});

    // Each string is XOR-ed with a repeating five-value key.
    private static String[] decode(String[] encoded) {
        char[] key = {83, 33, 109, 55, 99};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ key[pos % 5]);
            }
            decoded[index] = new String(chars).intern();
        }
        return decoded;
    }
}
