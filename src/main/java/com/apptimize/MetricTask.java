/*
 * Sends one numeric metric, using the name and value held by its MetricReporter, to
 * Apptimize.core.trackNumericEvent. Apptimize.stateChecker may stop the run first; after that, a
 * null core or a null metric name logs a warning and stops.
 */
package com.apptimize;

class MetricTask implements Runnable {
    final MetricReporter outer;

    MetricTask(MetricReporter reporter) {
        outer = reporter;
    }

    private static final String[] messages = {decode(""), decode(""), decode("")};

    public void run() {
        // A true result from stateChecker.log ends the run before any other check; a null
        // stateChecker skips this step.
        if (Apptimize.stateChecker != null && Apptimize.stateChecker.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, messages[1])) {
            return;
        }

        // Core is checked before the name, so when both are null only the first warning is logged.
        if (Apptimize.core == null) {
            ApptimizeLog.warning(Apptimize.logTag, messages[0]);
            return;
        } else if (outer.metricName == null) {
            ApptimizeLog.warning(Apptimize.logTag, messages[2]);
            return;
        }

        // Name and value are read from the reporter when the task runs, not when it is created, so
        // changes made in between are the ones sent.
        Apptimize.core.trackNumericEvent(outer.metricName, outer.value);
    }

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
