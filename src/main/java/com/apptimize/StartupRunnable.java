package com.apptimize;

import android.app.Activity;
import android.os.Build;

class StartupRunnable implements Runnable {

    final ConfigLoadTask outer;
    final boolean enableQALogs;

    StartupRunnable(ConfigLoadTask _outer, boolean _enableQALogs) {
        outer = _outer;
        enableQALogs = _enableQALogs;
    }

    @Override
    public void run() {
        int state = Apptimize.state;

        // Initialize the important Apptimize subsystems
        boolean skipHooks = Apptimize.shouldSkipHooks();
        if (skipHooks) {
            ApptimizeLog.warningAlways(Apptimize.logTag, strings[0]);
        }
        if (!skipHooks || state != 0) {
            if (!Apptimize.runtime.isAvailable(strings[2]) ||
                    !MethodHooks.initialize(outer.owner.context, Apptimize.config, enableQALogs)) {
                ApptimizeLog.warningAlways(Apptimize.logTag, strings[1]);
            }
        }

        Apptimize.runtime.configure(Apptimize.config);

        MethodHooks.setupWithName(Apptimize.config, outer.owner.context,
                Apptimize.runtime.nameFor(outer.owner.context));
        if (!MethodHooks.isReady()) {
            Apptimize.config.errors().report(ErrorCode.HOOKS_NOT_READY);
        }
        Apptimize.runtime.start();

        if (Build.VERSION.SDK_INT < 14) {
            Apptimize.activityMonitor = new LegacyActivityMonitor(outer.owner.context.getClassLoader());
            if (outer.owner.context instanceof Activity) {
                Apptimize.activityMonitor.track((Activity) outer.owner.context);
                if (state != 0) {
                    Apptimize.activityMonitor = ActivityMonitors.create(outer.owner.context);
                }
            }
        } else {
            Apptimize.activityMonitor = ActivityMonitors.create(outer.owner.context);
        }

        if (Apptimize.activityMonitor != null) {
            Apptimize.activityTracker = new ActivityTracker(Apptimize.activityMonitor,
                    Apptimize.config, Apptimize.runtime);
            Apptimize.activityObserver = new ActivityObserver(Apptimize.activityMonitor,
                    Apptimize.config,
                    Apptimize.runtime);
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
