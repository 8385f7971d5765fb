package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** Issue 6: several processes (service messages), lifecycle (foreground/background), the main-thread watchdog. */
@RunWith(RobolectricTestRunner.class)
public class ProcessesThreadsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void serviceAnswersAConnectingProcess() throws Exception {
        AgentConfig agent = new AgentConfig(app, "key", new ApptimizeOptions(), new Properties(), null);
        ApptimizeService service = Robolectric.setupService(ApptimizeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                service.onBind(new Intent(app, ApptimizeService.class)));
        ShadowProcess.setPid(4242); // a device pid (Robolectric's default 0 is what the service's relay reads as "nobody")
        MessengerDispatcher dispatcher = new MessengerDispatcher(agent.getEventRouter(), app, agent.getErrorReporter());
        CountDownLatch switchedOff = new CountDownLatch(1);
        dispatcher.setListener(new EventListener() {
            public void onUpdate() {
            }

            public void switchedOn() {
            }

            public void switchedOff() {
                switchedOff.countDown();
            }
        });
        dispatcher.connect(); // binds, registers, sends "connected"; the service answers: one process only
        for (int i = 0; i < 100 && switchedOff.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle(); // delivers onServiceConnected
            switchedOff.await(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(0, switchedOff.getCount());
    }

    @Test
    public void backgroundComes600msAfterLastStop() throws Exception {
        AgentConfig agent = new AgentConfig(app, "key", new ApptimizeOptions(), new Properties(), null);
        ActivityTracker tracker = new ActivityTracker(new LifecycleRegistry(app), agent, agent.getSettings());
        List<String> calls = new CopyOnWriteArrayList<>();
        CountDownLatch backgrounded = new CountDownLatch(1);
        tracker.addListener(new AppStateListener() {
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
        controller.pause().stop();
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
        AtomicReference<String> details = new AtomicReference<>();
        CountDownLatch reported = new CountDownLatch(1);
        ApptimizeConfig reporter = new ApptimizeConfig(Runnable::run) {
            @Override
            public void report(ErrorCode code, Object detail) {
                if (code == ErrorCode.MAIN_THREAD_BLOCKED) {
                    details.set(String.valueOf(detail));
                    reported.countDown();
                }
            }
        };
        ThreadNames.agent = new AgentConfig(app, "key", new ApptimizeOptions(), new Properties(), null) {
            @Override
            public ApptimizeConfig getErrorReporter() {
                return reporter;
            }
        };
        new AnrWatchdog(new ThreadNames(), 100, null).start();
        // The test runs on the main thread and does not let its looper run: the main thread is blocked.
        assertTrue(reported.await(5, TimeUnit.SECONDS));
        assertTrue(details.get(), details.get().contains("blockedMainThreadIsReported"));
    }
}
