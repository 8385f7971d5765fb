/*
 * Holder for one mismatch report whose only behavior is its text form.
 */
package com.apptimize;

import java.util.Arrays;

/** Details of a cross-process mismatch: channel, event or process, arguments, expected and actual value. */
class ReportTask {
    final MessengerDispatcher dispatcher;
    final String channel;
    final String event;
    final Object[] params;
    final long expected;
    final long actual;

    ReportTask(MessengerDispatcher dispatcher, String channel, String event, Object[] params, long expected, long actual) {
        this.dispatcher = dispatcher;
        this.channel = channel;
        this.event = event;
        this.params = params;
        this.expected = expected;
        this.actual = actual;
    }

    @Override
    public String toString() {
        // Arrays.toString renders the params contents, e.g. channel "c", event "e", params {1,
        // "x"}, expected 5 and actual 7 give "[c, e, [1, x], 5, 7]"; a null params array prints as
        // "null".
        return Arrays.asList(channel, event, Arrays.toString(params), expected, actual).toString();
    }
}
