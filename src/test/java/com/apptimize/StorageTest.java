package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stores save through CacheProvider and load after a restart; the kill switch. */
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

    /** What a store saved under the key (CacheProvider's database). */
    private String stored(String key) {
        CacheReader reader = new CacheProvider(app, Apptimize.agent).database().beginRead();
        try {
            return String.valueOf(reader.get(key));
        } finally {
            reader.close();
        }
    }

    /** Each store's mirror has it save on its thread after a call; what was saved loads at the next start. */
    @Test
    public void entriesAndVariantMetricsSurviveARestart() throws Exception {
        SdkManager core = StartTest.start();
        ApiTest.feed(core, ApiTest.config(1));
        ExperimentManager experiments = core.getExperimentStore();
        StartTest.await(() -> experiments.metricsRecorder.getState().getMetricsById().containsKey(11L));
        core.trackNumericEvent("revenue", 9.5);
        for (int i = 0; i < 3; i++) experiments.sessionData.load(new JSONObject().put("entry", "e" + i));
        long version = experiments.metricsRecorder.getState().getVersion();
        StartTest.await(() -> stored("DataStore.entries").contains("e2") && stored("MetricsRecorder.state").contains("revenue"));
        StartTest.stop();

        ExperimentManager restarted = StartTest.start().getExperimentStore();
        assertEquals(3, restarted.sessionData.getEntries().size());
        assertEquals(9.5, restarted.metricsRecorder.getState().getMetricsById().get(11L).values.get("revenue"), 0);
        assertEquals(version, restarted.metricsRecorder.getState().getVersion());
        StartTest.stop();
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
