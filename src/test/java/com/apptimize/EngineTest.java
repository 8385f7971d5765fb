package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The experiment engine, from a started SDK: a config goes in through the engine's refresh
 * (ExperimentManager.recordEventSimple -> ExperimentStateManager.enqueueEvent) and the snapshot says what the user gets.
 * Config shape as the code reads it: a targeting config reads its sampling, its un-bucketed variants and its
 * bucketing nodes all under the key "" (hidden names), so one object serves as all three; every action's type is
 * the blank name, so each action is a payload action (its properties land in the snapshot's code blocks).
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    static final String KEY = "engine-key";

    static ExperimentManager start() {
        Apptimize.reset(false);
        idle();
        Apptimize.setup(StartTest.build(Activity.class), KEY);
        idle();
        return Apptimize.core.getExperimentStore();
    }

    static ExperimentManager restart() {
        Apptimize.reset(true);
        idle();
        return Apptimize.core.getExperimentStore();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject variant(long id, String name, String prop, String value) throws JSONException {
        return new JSONObject().put("testId", 1).put("testName", "t").put("variantId", id).put("variantName", name)
                .put("variantIndex", (int) id % 10)
                .put("actions", new JSONArray().put(new JSONObject().put("properties", new JSONObject().put(prop, value))));
    }

    /** One experiment: variant 10 for everyone targeted, bucketed variants 11 (A, buckets 0-49) and 12 (B, 50-99). */
    static JSONObject experiment(JSONObject table) throws JSONException {
        JSONObject node = variant(10, "everyone", "size", "L").put("seed", "s").put("buckets", 100).put("values", table)
                .put("variants", new JSONArray()
                        .put(new JSONObject().put("variant", variant(11, "A", "color", "red")).put("start", 0).put("end", 50))
                        .put(new JSONObject().put("variant", variant(12, "B", "color", "blue")).put("start", 50).put("end", 100)));
        return new JSONObject().put("", new JSONArray().put(node));
    }

    /** Bucket table pinning this user (group = app key, item = user id) to a bucket. */
    static JSONObject pin(ExperimentManager em, int bucket) throws JSONException {
        return new JSONObject().put(KEY, new JSONObject().put(em.getUserId(), bucket));
    }

    static void refresh(ExperimentManager em, JSONObject experiment, String data) throws JSONException {
        JSONObject config = new JSONObject().put("version", 1).put("experiments", new JSONArray().put(experiment));
        em.recordEventSimple(MessageParser.fromJson(config, Apptimize.agent), data, "recording");
    }

    static Set<Long> ids(ExperimentManager em) {
        ExperimentSnapshot snapshot = em.getActiveSnapshot();
        return snapshot == null ? Collections.<Long>emptySet() : snapshot.getExperimentIds();
    }

    static Set<Long> setOf(long id) {
        return new HashSet<>(Collections.singleton(id));
    }

    @Test
    public void refreshGivesEachExperimentItsVariantAndValues() throws Exception {
        ExperimentManager em = start();
        refresh(em, experiment(pin(em, 70)), "data");

        ExperimentSnapshot snapshot = em.getActiveSnapshot();
        assertEquals(setOf(12), snapshot.getExperimentIds());
        JSONObject values = new JSONObject();
        for (Flags payload : snapshot.getCodeBlocks()) {
            for (java.util.Map.Entry<String, Object> e : payload.getProperties().entrySet()) {
                values.put(e.getKey(), e.getValue());
            }
        }
        assertEquals("blue", values.opt("color"));   // the assigned (bucketed) variant's value
        assertEquals("L", values.opt("size"));       // the value every targeted user gets
    }

    @Test
    public void bucketPicksOneVariantStablyAndEnrollsOnce() throws Exception {
        ExperimentManager em = start();
        refresh(em, experiment(new JSONObject()), "data");
        Set<Long> first = ids(em);
        assertEquals(1, first.size());
        assertTrue(first.contains(11L) || first.contains(12L));
        refresh(em, experiment(new JSONObject()), "data2");
        assertEquals(first, ids(em));

        BlockingQueue<Boolean> runs = new LinkedBlockingQueue<>();
        Apptimize.core.addExperimentRunListener((test, variant, firstRun) -> runs.add(firstRun));
        long id = first.iterator().next();
        em.trackEnrollment(id);
        em.trackEnrollment(id);
        assertEquals(Boolean.TRUE, runs.poll(5, TimeUnit.SECONDS));
        assertEquals(Boolean.FALSE, runs.poll(5, TimeUnit.SECONDS));
        assertTrue(em.getTestInfos().get("t").userHasParticipated());
    }

    @Test
    public void forcedVariantsOverrideTheBucketAndAreStored() throws Exception {
        ExperimentManager em = start();
        refresh(em, experiment(pin(em, 70)), "data");
        em.forceEnroll(11L);
        assertEquals(setOf(11), ids(em));
        assertEquals(setOf(11), em.getCurrentState().getForcedIds());
        em.removeForcedId(11L);
        assertEquals(setOf(12), ids(em));
        em.forceEnroll(11L);
        em.clearForcedIds();
        assertEquals(setOf(12), ids(em));
        assertTrue(em.getCurrentState().getForcedIds().isEmpty());
    }

    /**
     * A targeting config writes its sampling, variants and bucketing nodes all under "" (hidden names), the last one
     * winning, so a stored config holding variants does not read back; a config without experiments does.
     */
    @Test
    public void stateAndForcedIdsAreLoadedAgainAtTheNextStart() throws Exception {
        ExperimentManager em = start();
        em.recordEventSimple(MessageParser.fromJson(new JSONObject().put("version", 3), Apptimize.agent), "data", "recording");
        em.forceEnroll(10L);
        em = restart();
        assertEquals("data", em.getCurrentState().getData());
        assertEquals(3, em.getCurrentState().getEntry().getVersion());
        assertEquals(setOf(10), em.getCurrentState().getForcedIds());
    }
}
