/*
 * Builds the NetworkClient once, from the region setting read at construction. attach creates the
 * DelayedRunner that sync, notifyChanged and shutdown use, so attach must run before any of them
 * or they throw NullPointerException. upload turns its arguments into a single JSON body and posts
 * it.
 */
package com.apptimize;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads ExperimentManager's pending events and state: soon after a change, at once on sync(). The request goes
 * through NetworkClient to the base address of the region setting; on failure (null connection) the events stay pending.
 */
public class SyncController {
    static final String TAG = SyncController.class.getSimpleName();
    /**
     * notifyChanged asks the runner to run the upload within this many milliseconds, which is 15
     * seconds.
     */
    private static final long UPLOAD_DELAY_MS = 15000;

    private final AgentConfig agent;
    private final NetworkClient client;
    private final String baseUrl;
    private DelayedRunner runner;

    public SyncController(Context context, AgentConfig agent) {
        this.agent = agent;
        // The same region value is used twice: as the NetworkClient's AppSettings and as the URL
        // prefix in upload.
        this.baseUrl = SdkManager.readRegion(agent.getProperties());
        this.client = new NetworkClient(new AppSettings(baseUrl), new Random(), new AppInfo(DeviceEnvironment.getAppVersionName(context)),
                agent.getAppKey(), agent, new NetworkMonitor());
    }

    synchronized void attach(ExperimentManager manager) {
        // Each call creates a new runner bound to the given manager; its SyncTask calls that
        // manager's uploadEvents.
        runner = agent.getSchedulerFactory().create(new SyncTask(manager));
    }

    synchronized void sync() {
        runner.scheduleImmediately();
    }

    synchronized void notifyChanged() {
        runner.scheduleWithin(UPLOAD_DELAY_MS);
    }

    synchronized void shutdown() {
        runner.cancel();
    }

    /** Posts one upload; returns the connection if the server took it, else null. */
    HttpURLConnection upload(List<Object> snapshots, Record record, MetricsState metrics, Map<String, Object> pseudoAttributes,
                             Map<String, Object> sessionAttributes, long metricsVersion, List<JSONObject> events, ExperimentSnapshot active) {
        String payload;
        // Any JSONException while building the body is logged, and upload returns null, the same
        // result as a request the server refused.
        try {
            JSONObject body = new JSONObject().put("appKey", agent.getAppKey()).put("record", record.getKey())
                    .put("metrics", metrics.toJson()).put("metricsVersion", metricsVersion)
                    .put("pseudoAttributes", new JSONObject(pseudoAttributes)).put("sessionAttributes", new JSONObject(sessionAttributes))
                    .put("snapshots", new JSONArray(snapshots)).put("events", new JSONArray(events));
            // experimentIds is put in the body only when an active snapshot is given; otherwise
            // the key is absent.
            if (active != null) body.put("experimentIds", new JSONArray(active.getExperimentIds()));
            payload = body.toString();
        } catch (JSONException e) {
            ApptimizeLog.errorAlways(TAG, e.getMessage(), e);
            return null;
        }
        // The URL is the base address with the app key appended directly; no separator is added
        // here.
        return client.fetch(baseUrl + agent.getAppKey(), payload);
    }
}
