package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** Several processes (service messages), lifecycle (foreground/background), the main-thread watchdog. */
@RunWith(RobolectricTestRunner.class)
public class ProcessesThreadsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StartTest.stop();
    }

    @Test
    public void anotherProcessesUpdateHasTheExperimentsProcessedAgain() throws Exception {
        // The app has an activity in a second process, so the start keeps its state in step through ApptimizeService.
        ActivityInfo other = new ActivityInfo();
        other.name = "Other";
        other.packageName = app.getPackageName();
        other.processName = app.getPackageName() + ":other";
        shadowOf(app.getPackageManager()).addOrUpdateActivity(other);
        ApptimizeService service = Robolectric.setupService(ApptimizeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                service.onBind(new Intent(app, ApptimizeService.class)));
        ShadowProcess.setPid(4242); // a device pid (Robolectric's default 0 is what the service's relay reads as "nobody")
        SdkManager core = StartTest.start();
        assertTrue(Apptimize.agent.getEventRouter().dispatcher instanceof MessengerDispatcher);
        ApiTest.feed(core, ApiTest.config(1));
        AtomicInteger processed = new AtomicInteger();
        core.addExperimentsProcessedListener(processed::incrementAndGet);

        ShadowProcess.setPid(4343); // the other process tells the service of an update
        new MessengerDispatcher(Apptimize.agent.getEventRouter(), app, Apptimize.agent.getErrorReporter()).notifyListener();
        StartTest.await(() -> processed.get() == 1);
    }

    @Test
    public void backgroundComes600msAfterLastStop() throws Exception {
        StartTest.start();
        List<String> calls = new CopyOnWriteArrayList<>();
        CountDownLatch backgrounded = new CountDownLatch(1);
        Apptimize.activityTracker.addListener(new AppStateListener() {
            public void onAppStarted(Activity activity) {
                calls.add("started");
            }

            public void onAppResumed(Activity activity) {
                calls.add("resumed");
            }

            public void onAppBackgrounded() {
                calls.add("background");
                backgrounded.countDown();
            }
        });
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(Arrays.asList("started"), calls);
        long stopping = System.nanoTime();
        controller.pause().stop(); // the SDK's own listener (ExperimentManager's suspend count) runs too
        assertTrue(backgrounded.await(5, TimeUnit.SECONDS));
        assertTrue(System.nanoTime() - stopping >= TimeUnit.MILLISECONDS.toNanos(600));
        controller.restart().resume();
        assertEquals(Arrays.asList("started", "background", "resumed"), calls);
        controller.pause().stop();
        controller.restart().resume(); // back within 600 ms: the app never left the foreground
        Thread.sleep(900);
        assertEquals(Arrays.asList("started", "background", "resumed"), calls);
    }

    @Test
    public void blockedMainThreadIsReported() throws Exception {
        StartTest.start();
        // The test runs on the main thread and does not let its looper run: the main thread is blocked. The report's
        // message is the main thread's trace (error events keep it under the blank key).
        List<String> reported = new CopyOnWriteArrayList<>();
        ErrorReporter.setListener(event -> reported.add(event.optJSONObject("").optString("")));
        for (int i = 0; i < 150 && !reported.toString().contains("blockedMainThreadIsReported"); i++) {
            Thread.sleep(100);
            ErrorReporter.flushQueue();
        }
        assertTrue(reported.toString().contains("blockedMainThreadIsReported"));
    }
}
