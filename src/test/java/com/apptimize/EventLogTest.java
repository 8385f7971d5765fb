/*
 * Runs the SDK's event log against a real setup whose upload address is a loopback server socket
 * that the test opens but never answers. setUp opens the socket before start() so its port can go
 * into the properties, and tearDown resets the SDK and runs the main looper before closing it.
 * Each test writes events through Apptimize.core and reads them back with pending(). The tests
 * check sequence numbers, gap and throttle markers, failed and answered uploads, and
 * ErrorReporter's ring of the last hundred log messages.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The event log (EventRecorder/EventStore), its upload (SyncController/NetworkClient), ErrorReporter's ring. */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    private ServerSocket server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the socket never accepts, so nothing replies to
        // the upload.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        start();
    }

    private void start() {
        Properties properties = new Properties();
        // readRegion reads the key "" (hidden name): the base address of the upload, this machine.
        properties.setProperty("", "http://127.0.0.1:" + server.getLocalPort() + "/");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Apptimize.setup(activity, "key", null, properties);
        // Runs what setup posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        Apptimize.reset(false);
        shadowOf(Looper.getMainLooper()).idle();
        server.close();
    }

    private static void track(String name) {
        Apptimize.core.trackEvent(name, EventType.SYSTEM, new HashMap<String, Object>());
    }

    private static EventStore store() {
        return Apptimize.core.getExperimentStore().eventStore;
    }

    /** Waits until the recorder's thread has run what was posted to it, then reads the saved events. */
    private static List<JSONObject> pending() throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        store().executor.post(latch::countDown);
        // Bounded at 10 s so a stuck recorder fails the test instead of hanging it.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        return store().getPendingEvents();
    }

    static List<String> names(List<JSONObject> events) {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events) names.add(event.optString(EventRecord.NAME));
        return names;
    }

    @Test
    public void trackedEventIsStoredWithItsSequenceAcrossARestart() throws Exception {
        track("first");
        // Waits until "first" is saved, so the restart below loads it from the saved log.
        pending();
        Apptimize.reset(false);
        shadowOf(Looper.getMainLooper()).idle();
        start();
        track("second");
        List<JSONObject> events = pending();
        assertTrue(names(events).contains("first"));
        assertTrue(names(events).indexOf("first") < names(events).indexOf("second"));
        // Sequence numbers run 1, 2, 3 in log order with no reset at the restart.
        for (int i = 0; i < events.size(); i++) assertEquals(i + 1, events.get(i).getLong(EventRecord.SEQUENCE));
    }

    /** Stops the SDK, sets the saved log's last event time (which the next start reads), and starts it again. */
    private void restartWithLastTime(long time) throws Exception {
        // Kept before the reset, since store() reads through Apptimize.core; its saved state is
        // edited only after the SDK has stopped.
        EventStore stopped = store();
        pending();
        Apptimize.reset(false);
        shadowOf(Looper.getMainLooper()).idle();
        SavedState state = stopped.openState();
        try {
            state.lastRecord().put(EventRecord.TIME, time);
            state.changed = true;
            state.commit();
        } finally {
            // Closed in finally so the state is released even when put or commit throws.
            state.close();
        }
        start();
    }

    @Test
    public void aGapIsRecordedBeforeAnEventAMinuteAfterTheLastAndNotBeforeAnOlderOne() throws Exception {
        track("first");
        assertFalse(names(pending()).contains("gap"));
        // Two minutes before now is more than a minute, so "second" gets one gap in front of it.
        restartWithLastTime(System.currentTimeMillis() - 120000);
        track("second");
        List<String> names = names(pending());
        assertEquals(1, Collections.frequency(names, "gap"));
        assertTrue(names.indexOf("gap") < names.indexOf("second"));
        // A last time two minutes ahead makes "third" older, so no second gap is added.
        restartWithLastTime(System.currentTimeMillis() + 120000);
        track("third");
        assertEquals(1, Collections.frequency(names(pending()), "gap"));
    }

    @Test
    public void eventsBeyondAThousandAreThrottled() throws Exception {
        // 1001 tracks overflow the 1000-entry log: the last slot holds "throttle", and "late" is
        // dropped too.
        for (int i = 0; i < 1001; i++) track("e");
        List<JSONObject> events = pending();
        assertEquals(1000, events.size());
        assertEquals("throttle", events.get(999).getString(EventRecord.NAME));
        track("late");
        assertEquals(1000, pending().size());
    }

    @Test
    public void failedUploadKeepsTheEventsAndTheServersAnswerDropsThem() throws Exception {
        ApiTest.feed(Apptimize.core, ApiTest.config(1)); // an upload sends the config's experiments
        track("first");
        List<JSONObject> events = pending();
        // The loopback socket gives no answer, so the pending events must stay as they were.
        Apptimize.core.getExperimentStore().uploadEvents(); // the request ends on the code's own error path
        assertEquals(names(events), names(pending()));
        // HttpURLConnection is abstract, so the stub supplies connect, disconnect and usingProxy;
        // with it markUploaded drops the sent events and leaves only "batchSent".
        store().markUploaded(events, new HttpURLConnection(new URL("http://127.0.0.1/")) {
            public void connect() {
            }

            public void disconnect() {
            }

            public boolean usingProxy() {
                return false;
            }
        });
        assertEquals(Arrays.asList("batchSent"), names(pending()));
    }

    @Test
    public void errorReporterKeepsTheLastHundredLogEvents() {
        // Of 150 messages m0 to m149, a ring of 100 keeps m50 to m149, so m49 is the newest one
        // dropped; the listener gets them on flushQueue.
        for (int i = 0; i < 150; i++) ApptimizeLog.errorAlways("T4", "m" + i);
        List<String> received = new ArrayList<>();
        // Events are {"": {"": message}}: every key of the event is the hidden blank name.
        ErrorReporter.setListener(event -> received.add(event.optJSONObject("").optString("")));
        ErrorReporter.flushQueue();
        assertEquals(100, received.size());
        assertTrue(received.contains("m149"));
        assertFalse(received.contains("m49"));
    }
}
