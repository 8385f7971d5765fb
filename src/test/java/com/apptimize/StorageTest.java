package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 8: stores save through CacheProvider and load after a restart; the kill switch. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private AgentConfig start() {
        return new AgentConfig(app, "key", new ApptimizeOptions(), new Properties(), null);
    }

    private final DeviceStateCache running = Apptimize.stateChecker; // a setup left by another test

    @After
    public void clearKillSwitch() {
        ConfigRegistry.getInstance().putString(app, "", null); // the kill switch's lists (their hidden key)
        Apptimize.stateChecker = running;
    }

    @Test
    public void metricsSurviveARestart() throws Exception {
        AgentConfig agent = start();
        MetricsRecorder metrics = new MetricsRecorder(new CacheProvider(app, agent), agent);
        TrackedMetric variant = new TrackedMetric(7, "variant");
        variant.values.set("clicks", 3.0);
        Map<Long, TrackedMetric> byId = new HashMap<>();
        byId.put(7L, variant);
        agent.getExecutor().runAndWait(() -> metrics.updateState(byId, new ArrayList<>())); // saves within 2 s

        AgentConfig restarted = start();
        MetricsRecorder loaded = new MetricsRecorder(new CacheProvider(app, restarted), restarted);
        for (int i = 0; i < 30 && loaded.getState().getMetricsById().isEmpty(); i++) {
            Thread.sleep(200);
            loaded = new MetricsRecorder(new CacheProvider(app, restarted), restarted);
        }
        assertEquals(3.0, loaded.getState().getMetricsById().get(7L).values.map.get("clicks"), 0);
        assertEquals(metrics.getState().getVersion(), loaded.getState().getVersion());
    }

    @Test
    public void killSwitchStopsGuardedCallbacksAndIsKept() throws Exception {
        DeviceStateCache cache = start().getSettings();
        Apptimize.stateChecker = cache; // as setup joins it (InitRunnable)
        AtomicInteger runs = new AtomicInteger();
        GuardedCallback guarded = new GuardedCallback(cache, new ActivityUpdateListener() {
            public void update() {
                runs.incrementAndGet();
            }

            public void update(Activity current) {
                runs.incrementAndGet();
            }
        });
        guarded.update();
        assertEquals(1, runs.get());
        // The server's settings name this SDK (Utils.getSdkName) in the kill list.
        cache.applyRemoteSettings(new JSONObject().put("", new JSONArray().put(Utils.getSdkName())));
        guarded.update();
        guarded.update(null);
        assertEquals(1, runs.get());
        assertTrue(start().getSettings().isEnabled());
    }
}
