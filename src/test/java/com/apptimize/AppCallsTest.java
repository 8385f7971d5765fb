package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The app's calls for offline mode, QA forced variants and property updates. */
@RunWith(RobolectricTestRunner.class)
public class AppCallsTest {
    /** ApiTest's config (test "Checkout": every user in variant 11 "green") plus variant 12 "blue" that no bucket falls on. */
    private static final String CONFIG = String.format(ApiTest.CONFIG, 1, "").replace("}}]}]}]}", "}},{'start':1,'end':1,"
            + "'variant':{'testId':1,'testName':'Checkout','variantId':12,'variantName':'blue','variantIndex':2,"
            + "'actions':[{'type':'TestMethodValue','field':'Checkout','fieldType':'blue','required':false}]}}]}]}]}");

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
        ApiTest.feed(core, CONFIG);
        core.getExperimentStore().uploadEvents();
        assertEquals(0, tried());
        Apptimize.setOffline(false);
        core.getExperimentStore().uploadEvents();
        assertTrue(tried() > 0);
    }

    /** The method of ApiTest.Checkout that runTest runs. */
    private String run() {
        ApiTest.Checkout test = new ApiTest.Checkout();
        core.runTest("Checkout", test);
        return test.ran;
    }

    @Test
    public void forcedVariantReplacesTheBucketedOneUntilCleared() throws Exception {
        ApiTest.feed(core, CONFIG);
        Apptimize.forceVariant(12);
        awaitVariant("blue");
        assertEquals("blue", run());
        Apptimize.clearForcedVariant(12);
        awaitVariant("green");
        assertEquals("green", run());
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
