package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Issue 14: the app's calls for offline mode, QA forced variants and property updates. */
@RunWith(RobolectricTestRunner.class)
public class AppCallsTest {
    /** ApiTest's config (test "Checkout": every user in variant 11 "green") plus variant 12 "blue" that no bucket falls on. */
    private static final String CONFIG = "{'version':1,'experiments':[{'':[{'testId':1,'testName':'Checkout',"
            + "'variantId':10,'variantName':'original','buckets':1,'variants':[{'start':0,'end':1,'variant':"
            + "{'testId':1,'testName':'Checkout','variantId':11,'variantName':'green','variantIndex':1}},"
            + "{'start':1,'end':1,'variant':{'testId':1,'testName':'Checkout','variantId':12,'variantName':'blue','variantIndex':2}}]}]}]}";

    private SdkManager core;

    @Before
    public void setUp() {
        core = StartTest.start();
    }

    @After
    public void tearDown() {
        SecurityConfig.dataLoaded = false;
        Apptimize.setOffline(false);
        StartTest.stop();
    }

    private void feed() throws Exception {
        core.getExperimentStore().recordEventSimple(MessageParser.fromJson(new JSONObject(CONFIG), Apptimize.agent), "data", "recording");
    }

    private void awaitVariant(String name) {
        StartTest.await(() -> core.getTestInfos().containsKey("Checkout")
                && name.equals(core.getTestInfos().get("Checkout").getEnrolledVariantName()));
    }

    /** Requests that NetworkClient tried: each ends on its error path, logged as a warning. */
    private static long tried() {
        return ShadowLog.getLogsForTag(NetworkClient.logTag).stream().filter(item -> item.type == Log.WARN).count();
    }

    @Test
    public void offlineHoldsTheUploadBackUntilOnline() throws Exception {
        SecurityConfig.dataLoaded = true; // ApptimizeLog writes the SDK's own logs
        Apptimize.setOffline(true);
        feed();
        awaitVariant("green");
        core.getExperimentStore().uploadEvents();
        assertEquals(0, tried());
        Apptimize.setOffline(false);
        core.getExperimentStore().uploadEvents();
        assertTrue(tried() > 0);
    }

    @Test
    public void forcedVariantReplacesTheBucketedOneUntilCleared() throws Exception {
        feed();
        awaitVariant("green");
        Apptimize.forceVariant(12);
        awaitVariant("blue");
        Apptimize.clearForcedVariant(12);
        awaitVariant("green");
        Apptimize.forceVariant(12);
        awaitVariant("blue");
        Apptimize.clearAllForcedVariants();
        awaitVariant("green");
    }

    @Test
    public void propertyBecomesAUserAttribute() {
        Apptimize.setProperty("plan", "pro");
        // The value's cipher name is a hidden (blank) string, so encoding fails and the value is sent as "".
        StartTest.await(() -> "".equals(core.getScopedAttributes(AttributeType.USER).get("plan")));
    }
}
