package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start as an app does it: Apptimize.setup from an Activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** Starts the SDK from a built Activity and waits (bounded) until StartupRunnable has run. */
    static SdkManager start() {
        Apptimize.activityTracker = null;
        Apptimize.setup(build(Activity.class), "app-key");
        await(() -> Apptimize.activityTracker != null);
        return Apptimize.core;
    }

    /** Builds and shows the Activity. */
    public static <T extends Activity> T build(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Runs the main looper until the condition holds, failing after 10 s. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Stops the started SDK so that the next test can set it up again. */
    static void stop() {
        if (Apptimize.agent != null) {
            Apptimize.agent.shutdown();
        }
    }

    @After
    public void tearDown() {
        stop();
    }

    @Test
    public void setupFromActivityStartsAndJoinsTheParts() {
        SdkManager core = start();
        assertNotNull(core);
        assertEquals("app-key", core.getAppKey());
        assertSame(Apptimize.agent.getSettings(), Apptimize.stateChecker);
        assertNotNull(core.getDataStore());
        assertEquals(0, core.getTestInfos().size());
        core.trackEvent("opened", EventType.SYSTEM, new HashMap<String, Object>());
        await(() -> core.getExperimentStore().eventStore.hasPendingEvents());
    }

    @Test
    public void setupFromTheApplicationOfAPackageWithoutActivities() {
        Apptimize.activityTracker = null;
        Apptimize.setup(RuntimeEnvironment.getApplication(), "app-key");
        await(() -> Apptimize.activityTracker != null);
        assertTrue(Apptimize.agent.getEventRouter().dispatcher instanceof LocalTrackingDispatcher);
    }
}
