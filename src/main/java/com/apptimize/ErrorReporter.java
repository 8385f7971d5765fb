/*
 * Collects SDK error events as JSON objects. report builds an event and keeps it in a bounded
 * in-memory queue. If a listener is registered, report also hands it a second copy on the caller's
 * thread, and that copy leaves out the throwable details. flushQueue later replays the queued
 * events to the listener. One static lock guards the listener and serialises report and
 * flushQueue, so every listener callback runs while that lock is held. The JSON keys, fixed values
 * and log messages come from a string table decoded once at class load.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorReporter {
    public static final String TAG = ErrorReporter.class.getSimpleName();
    /**
     * The decoded table has 13 entries whose slots are fixed by the decode loop below; the code
     * reads them by index as JSON keys, fixed values, a separator and log messages.
     */
    private static final String[] strings;
    static {
        String[] buf = new String[13];
        String[] data = buf;
        int idx = 0;
        String value = "";
        // The state starts at -1, so the default branch fills slot 0 first. Each numbered case
        // then fills the current slot and moves on to the next one. Case 11 fills slot 12 and
        // leaves the loop, so the slots are filled strictly in order 0 through 12.
        int scrambleMode = -1;
        decode:
        while (true) {
            int state = scrambleMode;
            char[] section = value.toCharArray();
            int len = section.length;
            int bufferIndex = 0;
            // XOR each character with a repeating five-value key
            while (bufferIndex < len) {
                int mask;
                switch (bufferIndex % 5) {
                    case 0: mask = 25;
                        break;
                    case 1: mask = 30;
                        break;
                    case 2: mask = 14;
                        break;
                    case 3: mask = 119;
                        break;
                    default: mask = 50;
                        break;
                }
                // Each character is XORed with the key value chosen by its position modulo 5. For
                // example, position 7 uses the third value (7 % 5 = 2), and position 10 wraps back
                // to the first.
                section[bufferIndex] = (char) (section[bufferIndex] ^ mask);
                bufferIndex++;
            }
            String finalizedString = new String(section).intern();
            switch (state){
                case 0: data[idx]=finalizedString;data=buf;idx=2;value="";scrambleMode=1;
                    break;
                case 1: data[idx]=finalizedString;data=buf;idx=3;value="";scrambleMode=2;
                    break;
                case 2: data[idx]=finalizedString;data=buf;idx=4;value="";scrambleMode=3;
                    break;
                case 3: data[idx]=finalizedString;data=buf;idx=5;value="";scrambleMode=4;
                    break;
                case 4: data[idx]=finalizedString;data=buf;idx=6;value="";scrambleMode=5;
                    break;
                case 5: data[idx]=finalizedString;data=buf;idx=7;value="";scrambleMode=6;
                    break;
                case 6: data[idx]=finalizedString;data=buf;idx=8;value="";scrambleMode=7;
                    break;
                case 7: data[idx]=finalizedString;data=buf;idx=9;value="";scrambleMode=8;
                    break;
                case 8: data[idx]=finalizedString;data=buf;idx=10;value="";scrambleMode=9;
                    break;
                case 9: data[idx]=finalizedString;data=buf;idx=11;value="";scrambleMode=10;
                    break;
                case 10: data[idx]=finalizedString;data=buf;idx=12;value="";scrambleMode=11;
                    break;
                case 11: data[idx]=finalizedString;
                    break decode;
                default:data[idx]=finalizedString;data=buf;idx=1;value="";scrambleMode=0;
            }
        }
        strings = buf;
    }



    private ErrorReporter() {
    }

    /**
     * Guards listener and, because report and flushQueue hold it throughout, also keeps queue
     * additions and listener deliveries from interleaving.
     */
    private static final Object lock = new Object();

    /**
     * Receives error events as they are reported.
     */
    private static ErrorListener listener;

    /**
     * Created with a capacity argument of 100; what happens to older events when it is full is
     * decided inside BoundedQueue.
     */
    private static final BoundedQueue<JSONObject> queue = new BoundedQueue<>(100);

    public static void setListener(ErrorListener l) {
        synchronized (lock) {
            listener = l;
        }
    }

    public static void clearListener() {
        synchronized (lock) {
            listener = null;
        }
    }

    /**
     * Builds the JSON event for an error.
     */
    private static JSONObject buildEvent(String errorType, String message,
                                         String exceptionClassName, Throwable exception) throws JSONException {
        // The inner object carries a fixed tag value, the current wall-clock time in milliseconds,
        // the type and the message. It adds the exception class name and the throwable text only
        // when they are non-null. The outer object wraps it together with a fixed type value.
        JSONObject data = new JSONObject();
        data.put(strings[8], strings[3]);
        data.put(strings[11], System.currentTimeMillis());
        data.put(strings[2], errorType);
        data.put(strings[6], message);
        if (exceptionClassName != null) {
            data.put(strings[5], exceptionClassName);
        }
        if (exception != null) {
            // The text is the exception's canonical class name, then a fixed separator, then its
            // message. Java string concatenation writes a null name or message as "null".
            String throwable = exception.getClass().getCanonicalName() + strings[4] + exception.getMessage();
            data.put(strings[7], throwable);
        }

        JSONObject event = new JSONObject();
        event.put(strings[1], strings[10]);
        event.put(strings[9], data);

        return event;
    }

    private static JSONObject enqueueEvent(String errorType, String message,
                                         String exceptionClassName, Throwable exception) {
        try {
            // On a JSONException nothing is queued; the failure is logged and null comes back, and
            // report ignores that result.
            JSONObject event = buildEvent(errorType, message, exceptionClassName, exception);
            queue.add(event);
            return event;
        } catch (JSONException e) {
            ApptimizeLog.errorAlways(TAG, strings[12], e);
            return null;
        }
    }

    private static boolean sendEvent(String errorType, String message,
                                  String exceptionClassName, Throwable exception) {
        ErrorListener l;
        synchronized (lock) {
            // The listener is copied to a local under the lock, so the delivery below uses one
            // reference even if setListener or clearListener runs meanwhile.
            l = listener;
        }

        if (l == null) {
            return false;
        }
        try {
            // The listener gets the event without the throwable details
            JSONObject event = buildEvent(errorType, message, exceptionClassName, null);
            l.onEvent(event);
            return true;
        } catch (JSONException e) {
            ApptimizeLog.errorAlways(TAG, strings[0], e);
            return false;
        }
    }

    /**
     * Add an error event to the queue.
     * Also pass the new event synchronously to the listener, if set.
     * Returns whether the event was passed to the listener.
     */
    public static boolean report(String errorType, String message,
                                 String exceptionClassName, Throwable exception) {
        // Holding the lock across both steps keeps events in the same order in the queue as the
        // listener receives them. sendEvent takes the same monitor again, which Java's reentrant
        // monitors allow. The result reflects only listener delivery: a failed enqueue can still
        // return true.
        synchronized (lock) {
            enqueueEvent(errorType, message, exceptionClassName, exception);
            // Send to the listener and notify the caller whether or not it got there.
            return sendEvent(errorType, message, exceptionClassName, exception);
        }
    }

    /**
     * Feed all queued error events to the listener.
     */
    public static void flushQueue() {
        // The flag is read once before locking; when it is set, only the first event of the
        // snapshot is delivered.
        boolean returnEarly = ApptimizeConfig.stopAfterFirst;
        synchronized (lock) {
            if (listener == null) {
                return;
            }
            // An unchecked exception from onEvent is not caught here, so it ends the flush and
            // propagates to the caller.
            for (JSONObject event : queue.snapshot()) {
                listener.onEvent(event);
                if(returnEarly) {
                    break;
                }
            }
        }
    }
}
