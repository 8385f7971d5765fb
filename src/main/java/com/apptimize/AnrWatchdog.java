package com.apptimize;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

/**
 * Posts a task to the main thread on every pass and reports when the sequence counter
 * has not changed after the interval.
 */
class AnrWatchdog extends Thread {
    private static final String[] lookupStrings; static {
        String[] ix = new String[10];
        ix[0] = decode("");
        ix[1] = decode("");
        ix[2] = decode("");
        ix[3] = decode("");
        ix[4] = decode("");
        ix[5] = decode("");
        ix[6] = decode("");
        ix[7] = decode("");
        ix[8] = decode("");
        ix[9] = decode("");
        lookupStrings = ix;
    }
    final ThreadNames threadNames;

    // Loop interval
    private final int intervalMs;

    // For posting to the main thread
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Counter compared between loop passes
    private volatile int sequence = 0;

    // Posted to the main thread on every pass
    private final Runnable checkTask = new CounterIncrementTask(this);

    AnrWatchdog(ThreadNames threadNames, int interval) {
        this.threadNames = threadNames;
        this.intervalMs = interval;
    }

    // Strings are stored XOR-encoded with a five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        int debug = Apptimize.p;
        ApptimizeLog.debugRemote(ThreadNames.TAG, lookupStrings[4]);
        while (!isInterrupted()) {
            final int currentSequence = sequence;
            ApptimizeLog.debugRemote(ThreadNames.TAG, lookupStrings[8]);
            mainHandler.post(checkTask);
            try {
                Thread.sleep(intervalMs);
            } catch (InterruptedException e) {
                if (debug == 0) {
                    break;
                }
            }
            if (Debug.isDebuggerConnected() && debug == 0) {
                break;
            }

            // If mainHandler didn't increase the sequence number, then we may have an ANR
            ApptimizeLog.debugRemote(ThreadNames.TAG, lookupStrings[6] + sequence
                    + lookupStrings[5] + currentSequence);
            if (sequence != currentSequence) {
                continue;
            }

            final String mainThreadTrace = ThreadNames.callGetMainThreadTrace(this);
            final String truncatedStatus = mainThreadTrace.contains(
                    lookupStrings[2])
                    ? lookupStrings[7] : lookupStrings[3];
            final AnrReportTask report = new AnrReportTask(this, truncatedStatus, mainThreadTrace);
            ThreadNames.agent.getErrorReporter().report(ErrorCode.MAIN_THREAD_BLOCKED, report);
            ApptimizeLog.debugRemote(ThreadNames.TAG, lookupStrings[1]
                    + truncatedStatus);
            ApptimizeLog.debugRemote(ThreadNames.TAG, lookupStrings[9]
                    + mainThreadTrace);
            break;
        }
        ApptimizeLog.debugRemote(ThreadNames.TAG, lookupStrings[0]);
    }

    // Entry points for the helper classes of this package
    static int setSequence(AnrWatchdog watchdog, int sequence) {
        watchdog.sequence = sequence;
        return sequence;
    }

    static int getSequence(AnrWatchdog watchdog) {
        return watchdog.sequence;
    }
}
