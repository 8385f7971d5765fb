/*
 * Exercises the public SDK API on a started core under Robolectric; each test starts the SDK
 * before it runs and stops it after. A config fed through feed puts every user of test Checkout in
 * variant green. The tests check that runTest, test infos, run listeners, metrics and the event
 * log follow that choice, and they also cover variables, device ids and scoped attributes.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The API an app calls on a started SDK. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * A server config: test "Checkout" whose bucketing node (one bucket) puts every user in variant 11 "green", which
     * carries the code-block action as TestMethodValue writes itself. TargetingConfig reads its variants, bucketing
     * nodes and sampling all under the key "" (its keys are blank).
     */
    static final String CONFIG = "{'version':%d,'experiments':[{'':[{'testId':1,'testName':'Checkout',"
            + "'variantId':10,'variantName':'original','buckets':1,'variants':[{'start':0,'end':1,'variant':"
            + "{'testId':1,'testName':'Checkout','variantId':11,'variantName':'green','variantIndex':1,%s"
            + "'actions':[{'type':'TestMethodValue','field':'Checkout','fieldType':'green','required':false}]}}]}]}]}";

    /**
     * Code-block test that records in ran the name of the method the SDK invoked, so tests can see
     * which variant was chosen.
     */
    public static class Checkout extends ApptimizeTest {
        String ran;

        @Override
        public void baseline() {
            ran = "baseline";
        }

        public void green() {
            ran = "green";
        }

        public void blue() {
            ran = "blue";
        }
    }

    private SdkManager core;

    @Before
    public void setUp() {
        core = StartTest.start();
    }

    @After
    public void tearDown() {
        StartTest.stop();
    }

    static String config(int version) {
        // Fills the version slot and leaves the variant's extra-fields slot empty; for example,
        // config(1) gives version 1 with no extra keys before actions.
        return String.format(CONFIG, version, "");
    }

    /** The server's answer enters the engine as a newly received experiment map; waits until it is processed. */
    static void feed(SdkManager core, String config) throws Exception {
        AtomicBoolean processed = new AtomicBoolean();
        Apptimize.OnExperimentsProcessedListener listener = () -> processed.set(true);
        // The listener is added before the map is recorded so the processing it signals cannot be
        // missed, and it is removed afterwards so later feeds do not trip it.
        core.addExperimentsProcessedListener(listener);
        core.getExperimentStore().recordEventSimple(MessageParser.fromJson(new JSONObject(config), Apptimize.agent), "data", "recording");
        StartTest.await(processed::get);
        core.removeExperimentsProcessedListener(listener);
    }

    @Test
    public void runsCodeBlockTestByName() {
        Checkout test = new Checkout();
        // With no config fed, runTestByName still runs the named variant method and returns null.
        // An unknown name such as purple falls back to baseline, and so does runTest by test name.
        assertNull(core.runTestByName(test, "Checkout", "green"));
        assertEquals("green", test.ran);
        core.runTestByName(test, "Checkout", "purple");
        assertEquals("baseline", test.ran);
        test.ran = null;
        core.runTest("Checkout", test);
        assertEquals("baseline", test.ran);
    }

    @Test
    public void fedConfigChoosesTheVariantThatTestInfosAndRunTestFollow() throws Exception {
        List<String> runs = new CopyOnWriteArrayList<>();
        core.addExperimentRunListener((test, variant, first) -> runs.add(test + "/" + variant + "/" + first));
        feed(core, config(1));
        // The single bucket spanning 0 to 1 puts this user in variant 11, named green.
        assertEquals("green", core.getTestInfos().get("Checkout").getEnrolledVariantName());
        Checkout test = new Checkout();
        assertNull(core.runTest("Checkout", test));
        assertEquals("green", test.ran);
        core.runTest("Checkout", test);
        // The run listener is called asynchronously, so the test waits for both calls; the first
        // run reports first as true and the repeat reports false.
        StartTest.await(() -> runs.size() == 2);
        assertEquals(Arrays.asList("Checkout/green/true", "Checkout/green/false"), runs);
        assertTrue(core.getTestInfos().get("Checkout").userHasParticipated());
    }

    @Test
    public void trackedEventsReachTheEventLogAndTheVariantsMetrics() throws Exception {
        feed(core, config(1));
        MetricsRecorder metrics = core.getExperimentStore().metricsRecorder;
        // the variant's metrics come to the recorder's state on its executor
        StartTest.await(() -> metrics.getState().getMetricsById().containsKey(11L));
        core.trackEvent("clicked", EventType.METRIC, new HashMap<String, Object>());
        core.trackEvent("opened", EventType.SYSTEM, new HashMap<String, Object>());
        core.trackNumericEvent("revenue", 9.5);
        core.trackNumericEvent("revenue", 0.5);
        // Numeric events add up, so 9.5 plus 0.5 gives revenue 10.0. The METRIC event counts once
        // under METRIC.clicked, while the SYSTEM event is absent from the variant's metrics yet
        // still reaches the event log.
        TrackedMetric.Values green = metrics.getState().getMetricsById().get(11L).values;
        assertEquals(10.0, green.get("revenue"), 0);
        assertEquals(1.0, green.get("METRIC.clicked"), 0);
        assertNull(green.get("SYSTEM.opened"));
        EventStore log = core.getExperimentStore().eventStore;
        // The event log fills asynchronously, so the test waits until all three names are pending.
        StartTest.await(() -> EventLogTest.names(log.getPendingEvents()).containsAll(Arrays.asList("clicked", "opened", "revenue")));
    }

    @Test
    public void processedListenerStopsWhenRemoved() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        Apptimize.OnExperimentsProcessedListener listener = calls::incrementAndGet;
        core.addExperimentsProcessedListener(listener);
        feed(core, config(1));
        // feed adds and removes its own listener, so calls counts only this one: 1 after the first
        // feed, and still 1 after removal and a second feed.
        assertEquals(1, calls.get());
        core.removeExperimentsProcessedListener(listener);
        feed(core, config(2));
        assertEquals(1, calls.get());
    }

    @Test
    public void deviceIdIsTheUserIdAndIsKept() {
        core.setDeviceId("device-7");
        assertEquals("device-7", core.getUserId());
        // A stop and restart shows that the id given to setDeviceId survives across starts and
        // serves as the user id.
        StartTest.stop();
        assertEquals("device-7", StartTest.start().getUserId());
    }

    @Test
    public void variableFallsBackToDefaultWithoutExperiment() {
        ApptimizeVar<Integer> price = ApptimizeVar.create("price", "int", null, 5);
        // No experiment sets price, so both the SDK lookup and the variable's own value give the
        // default 5.
        assertEquals(Integer.valueOf(5), core.getVariable(price));
        assertEquals(Integer.valueOf(5), price.value());
    }

    @Test
    public void attributesPerScope() {
        // setAttribute writes to the USER scope, as the read from USER shows; clearing CUSTOM
        // empties only that scope and leaves plan in USER.
        core.setAttribute("plan", "pro");
        core.setScopedAttribute(AttributeType.CUSTOM, "color", "red");
        core.setScopedAttributes(AttributeType.SESSION, Collections.<String, Object>singletonMap("visits", 3));
        assertEquals("pro", core.getScopedAttributes(AttributeType.USER).get("plan"));
        assertEquals("red", core.getScopedAttributes(AttributeType.CUSTOM).get("color"));
        assertEquals(3, core.getScopedAttributes(AttributeType.SESSION).get("visits"));
        core.clearScope(AttributeType.CUSTOM);
        assertTrue(core.getScopedAttributes(AttributeType.CUSTOM).isEmpty());
        assertEquals("pro", core.getScopedAttributes(AttributeType.USER).get("plan"));
    }
}
