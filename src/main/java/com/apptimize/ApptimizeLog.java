/*
 * Sends SDK log messages to Android's Log at five levels and, unless a call is marked remote, to
 * ErrorReporter as well. The public wrappers differ only in level, in whether they may emit before
 * SecurityConfig.dataLoaded is set (the Always variants), in whether they skip the reporter (the
 * Remote variants) and in whether a Throwable is attached. Each wrapper calls one of the two
 * private log overloads. Those overloads pick a tag, report, filter against the shared static
 * level set by setLevel, and prefix the message with an entry from a string table that the static
 * initializer fills once.
 */
package com.apptimize;

import android.util.Log;

import com.apptimize.ApptimizeOptions.LogLevel;

public class ApptimizeLog {
    public static int flag = 0;
    /**
     * Threshold for writing to Log while SecurityConfig.dataLoaded is false. A call passes when
     * its level's ordinal is not below this one's. It has no effect on what reaches ErrorReporter.
     */
    private static LogLevel level = LogLevel.VERBOSE;
    public static int mode = 0;
    /**
     * Filled once by the static initializer. The five-argument log uses slot 0 as a fallback tag
     * and slots 1 to 5 as message prefixes. The overload that takes a throwable uses slot 7 as its
     * tag and slots 6, 8, 9, 10 and 11 as prefixes.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        // Each pass of the outer decode loop turns one input string into one table entry. index is
        // the slot that receives the result, and step selects the branch that runs after storing
        // it.
        String[] table = new String[12];
        String[] target = table;
        int index = 0;
        String encoded = "";
        // step starts at -1, so the first result goes through the default branch into slot 0. Each
        // numbered case then stores its value, moves index one slot ahead and raises step, which
        // fills slots 0 to 11 in order.
        int step = -1;
        decode: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int phase;
            // Phase 1 checks whether every character is done, and phase 0 XORs the character at
            // position and advances it; the two alternate until position reaches limit. A
            // one-character input starts in phase 0, so its only character is transformed before
            // the first check.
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
                        // The key repeats every five characters because it is chosen by position
                        // mod 5. For example, position 7 gives 7 % 5 = 2 and key 39, and position
                        // 10 gives 0 and key 69.
                        switch (position % 5) {
                            case 0:
                                key = 69;
                                break;
                            case 1:
                                key = 67;
                                break;
                            case 2:
                                key = 39;
                                break;
                            case 3:
                                key = 19;
                                break;
                            default:
                                key = 17;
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
                    // intern() makes equal entries share a single String instance.
                    String value = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = value;
                            target = table;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            target[index] = value;
                            target = table;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            target[index] = value;
                            target = table;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            target[index] = value;
                            target = table;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue decode;
                        case 4:
                            target[index] = value;
                            target = table;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue decode;
                        case 5:
                            target[index] = value;
                            target = table;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue decode;
                        case 6:
                            target[index] = value;
                            target = table;
                            index = 8;
                            encoded = "";
                            step = 7;
                            continue decode;
                        case 7:
                            target[index] = value;
                            target = table;
                            index = 9;
                            encoded = "";
                            step = 8;
                            continue decode;
                        case 8:
                            target[index] = value;
                            target = table;
                            index = 10;
                            encoded = "";
                            step = 9;
                            continue decode;
                        case 9:
                            target[index] = value;
                            target = table;
                            index = 11;
                            encoded = "";
                            step = 10;
                            continue decode;
                        case 10:
                            target[index] = value;
                            // The finished table is assigned to the final field only on the last
                            // step, and break decode then leaves the loop, so strings is written
                            // exactly once.
                            strings = table;
                            break decode;
                        default:
                            target[index] = value;
                            target = table;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                phase = 0;
            }
        }
    }

    /**
     * Changes the threshold for every later call. ErrorReporter.report runs before the threshold
     * check, so raising the level does not cut what is reported.
     */
    public static void setLevel(LogLevel logLevel) {
        level = logLevel;
    }

    /**
     * Copies the cause chain as plain Throwables that keep each message but only the top stack
     * frame. It recurses through getCause, and a null argument returns null, which ends the
     * recursion. The original exception classes are not preserved in the copy.
     */
    private static Throwable trimThrowable(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        Throwable trimmed = new Throwable(throwable.getMessage(), trimThrowable(throwable.getCause()));
        // A throwable with no frames gets an empty trace, because reading element 0 would throw
        // ArrayIndexOutOfBoundsException. Either way, setStackTrace replaces the trace that the
        // new Throwable captured at this call site.
        if (throwable.getStackTrace().length == 0) {
            trimmed.setStackTrace(new StackTraceElement[0]);
        } else {
            trimmed.setStackTrace(new StackTraceElement[]{throwable.getStackTrace()[0]});
        }
        return trimmed;
    }

    /**
     * Variants without Always write and report nothing until SecurityConfig.dataLoaded is true,
     * because log returns at once otherwise.
     */
    public static void verbose(String tag, String message) {
        log(LogLevel.VERBOSE, false, false, tag, message);
    }

    public static void debug(String tag, String message) {
        log(LogLevel.DEBUG, false, false, tag, message);
    }

    public static void info(String tag, String message) {
        log(LogLevel.INFO, false, false, tag, message);
    }

    public static void warning(String tag, String message) {
        log(LogLevel.WARNING, false, false, tag, message);
    }

    public static void error(String tag, String message) {
        log(LogLevel.ERROR, false, false, tag, message);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        log(LogLevel.DEBUG, false, false, tag, message, throwable);
    }

    public static void info(String tag, String message, Throwable throwable) {
        log(LogLevel.INFO, false, false, tag, message, throwable);
    }

    public static void warning(String tag, String message, Throwable throwable) {
        log(LogLevel.WARNING, false, false, tag, message, throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        log(LogLevel.ERROR, false, false, tag, message, throwable);
    }

    /**
     * Always variants still emit before data is loaded, but under a fixed tag from the string
     * table instead of the caller's tag.
     */
    public static void verboseAlways(String tag, String message) {
        log(LogLevel.VERBOSE, true, false, tag, message);
    }

    public static void debugAlways(String tag, String message) {
        log(LogLevel.DEBUG, true, false, tag, message);
    }

    public static void infoAlways(String tag, String message) {
        log(LogLevel.INFO, true, false, tag, message);
    }

    public static void warningAlways(String tag, String message) {
        log(LogLevel.WARNING, true, false, tag, message);
    }

    public static void errorAlways(String tag, String message) {
        log(LogLevel.ERROR, true, false, tag, message);
    }

    public static void infoAlways(String tag, String message, Throwable throwable) {
        log(LogLevel.INFO, true, false, tag, message, throwable);
    }

    public static void warningAlways(String tag, String message, Throwable throwable) {
        log(LogLevel.WARNING, true, false, tag, message, throwable);
    }

    public static void errorAlways(String tag, String message, Throwable throwable) {
        log(LogLevel.ERROR, true, false, tag, message, throwable);
    }

    /**
     * Remote variants pass remote = true, which skips ErrorReporter.report and only writes to Log.
     */
    public static void debugRemote(String tag, String message) {
        log(LogLevel.DEBUG, false, true, tag, message);
    }

    public static void infoRemote(String tag, String message) {
        log(LogLevel.INFO, false, true, tag, message);
    }

    public static void warningRemote(String tag, String message) {
        log(LogLevel.WARNING, false, true, tag, message);
    }

    public static void errorRemote(String tag, String message) {
        log(LogLevel.ERROR, false, true, tag, message);
    }

    public static void debugRemote(String tag, String message, Throwable throwable) {
        log(LogLevel.DEBUG, false, true, tag, message, throwable);
    }

    public static void infoRemote(String tag, String message, Throwable throwable) {
        log(LogLevel.INFO, false, true, tag, message, throwable);
    }

    public static void warningRemote(String tag, String message, Throwable throwable) {
        log(LogLevel.WARNING, false, true, tag, message, throwable);
    }

    public static void errorRemote(String tag, String message, Throwable throwable) {
        log(LogLevel.ERROR, false, true, tag, message, throwable);
    }

    /**
     * These combine both flags: they emit before data is loaded under the fallback tag, and they
     * bypass the reporter.
     */
    public static void verboseAlwaysRemote(String tag, String message) {
        log(LogLevel.VERBOSE, true, true, tag, message);
    }

    public static void debugAlwaysRemote(String tag, String message) {
        log(LogLevel.DEBUG, true, true, tag, message);
    }

    public static void infoAlwaysRemote(String tag, String message) {
        log(LogLevel.INFO, true, true, tag, message);
    }

    public static void warningAlwaysRemote(String tag, String message) {
        log(LogLevel.WARNING, true, true, tag, message);
    }

    public static void errorAlwaysRemote(String tag, String message) {
        log(LogLevel.ERROR, true, true, tag, message);
    }

    public static void warningAlwaysRemote(String tag, String message, Throwable throwable) {
        log(LogLevel.WARNING, true, true, tag, message, throwable);
    }

    public static void errorAlwaysRemote(String tag, String message, Throwable throwable) {
        log(LogLevel.ERROR, true, true, tag, message, throwable);
    }

    private static void log(LogLevel logLevel, boolean always, boolean remote, String tag, String message) {
        String t;
        // Once data is loaded, the caller's tag is used and the threshold check below always
        // passes. Before that, only Always calls continue, and they use strings[0] as the tag.
        if (SecurityConfig.dataLoaded) {
            t = tag;
        } else if (always) {
            t = strings[0];
        } else {
            return;
        }
        // Reporting happens before the level filter, so a message below the threshold still
        // reaches ErrorReporter when remote is false.
        if (!remote) {
            ErrorReporter.report(logLevel.getTag(), t, message, null);
        }
        // Example: if level has ordinal 3 and the call's level has ordinal 1, then 3 <= 1 fails
        // and nothing is written to Log, although the message was already reported.
        if (SecurityConfig.dataLoaded || level.ordinal() <= logLevel.ordinal()) {
            // LogLevelSwitchMap turns the enum ordinal into case numbers 1 to 5, one per Log
            // method. An ordinal that maps to any other number writes nothing.
            switch (LogLevelSwitchMap.byOrdinal[logLevel.ordinal()]) {
                case 1:
                    Log.v(t, strings[1] + message);
                    return;
                case 2:
                    Log.d(t, strings[5] + message);
                    return;
                case 3:
                    Log.i(t, strings[4] + message);
                    return;
                case 4:
                    Log.w(t, strings[2] + message);
                    return;
                case 5:
                    Log.e(t, strings[3] + message);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Follows the same flow as the five-argument log, but uses different table slots for the tag
     * and prefixes and passes the throwable to both the reporter and Log.
     */
    private static void log(LogLevel logLevel, boolean always, boolean remote, String tag, String message, Throwable throwable) {
        String t;
        if (SecurityConfig.dataLoaded) {
            t = tag;
        } else if (always) {
            t = strings[7];
        } else {
            return;
        }
        // Trimming applies only while MethodHooks has pending work and data is not loaded. In that
        // case both ErrorReporter and Log receive the one-frame copy instead of the full trace.
        if (MethodHooks.hasPending() && !SecurityConfig.dataLoaded) {
            throwable = trimThrowable(throwable);
        }
        if (!remote) {
            ErrorReporter.report(logLevel.getTag(), t, message, throwable);
        }
        if (SecurityConfig.dataLoaded || level.ordinal() <= logLevel.ordinal()) {
            switch (LogLevelSwitchMap.byOrdinal[logLevel.ordinal()]) {
                case 1:
                    Log.v(t, strings[11] + message, throwable);
                    return;
                case 2:
                    Log.d(t, strings[10] + message, throwable);
                    return;
                case 3:
                    Log.i(t, strings[9] + message, throwable);
                    return;
                case 4:
                    Log.w(t, strings[6] + message, throwable);
                    return;
                case 5:
                    Log.e(t, strings[8] + message, throwable);
                    return;
                default:
                    return;
            }
        }
    }
}
