/*
 * Registers the listener held by an ExperimentsProcessedNotifier when run. It first passes a
 * decoded verbose message to Apptimize.stateChecker. Registration happens only when there is no
 * checker or its log call returns false. It then adds the listener to Apptimize.core, if that
 * exists, and stores it in Apptimize.processedListener.
 */
package com.apptimize;

import com.apptimize.ApptimizeOptions.LogLevel;

class ListenerRegistrationTask implements Runnable {
    final ExperimentsProcessedNotifier owner;
    /**
     * Decoded once in the static initializer, using the same XOR cycle over five keys as the
     * string tables but for a single string.
     */
    private static final String message;

    // Decodes the message string.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int position = 0;
        int limit = length;
        char[] buffer = chars;
        int phase;
        if (length == 1) {
            phase = 0;
        } else {
            phase = 1;
        }
        while (true) {
            if (phase == 0) {
                char[] work = buffer;
                int at = position;
                while (true) {
                    char ch = work[at];
                    int key;
                    switch (position % 5) {
                        case 0:
                            key = 14;
                            break;
                        case 1:
                            key = 84;
                            break;
                        case 2:
                            key = 62;
                            break;
                        case 3:
                            key = 35;
                            break;
                        default:
                            key = 75;
                            break;
                    }
                    work[at] = (char) (ch ^ key);
                    position++;
                    if (limit != 0) {
                        break;
                    }
                    work = buffer;
                    at = limit;
                }
                phase = 1;
                continue;
            }
            if (limit <= position) {
                String value = new String(buffer).intern();
                message = value;
                break;
            }
            phase = 0;
        }
    }

    ListenerRegistrationTask(ExperimentsProcessedNotifier registration) {
        this.owner = registration;
    }

    @Override
    public void run() {
        // A true return from stateChecker.log skips registration entirely, so neither core nor
        // processedListener changes.
        if (Apptimize.stateChecker == null || !Apptimize.stateChecker.log(LogLevel.VERBOSE, Apptimize.logTag, message)) {
            if (Apptimize.core != null) {
                Apptimize.core.addExperimentsProcessedListener(this.owner.listener);
            }
            // Assigned even when core is null, so Apptimize keeps a reference to the listener in
            // either case.
            Apptimize.processedListener = this.owner.listener;
        }
    }
}
