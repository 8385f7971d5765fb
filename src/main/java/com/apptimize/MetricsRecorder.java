/*
 * Keeps a versioned MetricsState of tracked metrics, persists it through a SettingsStore and
 * forwards each change to a remote method sink. The constructor registers value handlers with the
 * store, binds removeItem, addMetric and setMetric as remote methods and restoreState as a
 * fallback receiver, then loads stored settings. Each mutation bumps the state version and
 * forwards its arguments along with the checksum from now(). applyState accepts only strictly
 * newer incoming versions and drops local metrics whose ids the incoming state carries. Most
 * methods synchronize on the recorder, and several assert that they run on the host executor's
 * thread.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class MetricsRecorder implements Ticker {

    /**
     * Set by close(); once true, applyState, addMetric, setMetric and removeItem all return before
     * touching state.
     */
    private volatile boolean closed = false;
    MetricsState state = new MetricsState();
    /**
     * Highest version accepted by applyState, tracked apart from state's own version; -1 until
     * loaded or applied, so an incoming version of 0 is accepted first.
     */
    long version = -1;
    private final SettingsStore hub;
    private RemoteReceiver fallback;
    private RemoteMethod sink;

    // String table, stored XOR-masked and decoded once at class load
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    static final String TAG = MetricsRecorder.class.getSimpleName();
    private AgentConfig host;

    /**
     * Reverses the masking by XOR-ing each char with one of five masks picked by index mod 5; for
     * example, index 7 uses 7 % 5 = 2, which is mask 65. Interning lets equal entries share one
     * instance.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 16;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 65;
                    break;
                case 3:
                    mask = 58;
                    break;
                default:
                    mask = 3;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Checksums the state's JSON converted to a map; reset() and applyState sync this value, and
     * the mutators send it with each forwarded call. Returns 0 when the state cannot be
     * serialized, after logging and reporting the error.
     */
    @Override
    public long now() {
        try {
            Map<Object, Object> content = JsonUtils.toMap(state.toJson());
            return CryptoUtils.checksum(content);
        } catch (JSONException exception) {
            ApptimizeLog.error(TAG, STRINGS[6], exception);
            host.getErrorReporter().report(ErrorCode.JSON_EXCEPTION, exception);
            return 0;
        }
    }
    @Override
    public void start() {
        hub.loadAll();
    }

    /**
     * Must run on the executor thread; it only schedules a save of the current settings.
     */
    @Override
    public void stop() {
        host.getExecutor().assertOnThread();
        hub.scheduleSaveDefault();
    }

    @Override
    public void reset() {
        host.getExecutor().assertOnThread();
        sink.sync(now());
    }

    /**
     * Synchronized with the mutators, so a mutation already in progress finishes before closed
     * takes effect; the store is stopped afterwards.
     */
    public synchronized void close() {
        closed = true;
        hub.stop();
    }

    /**
     * The hub must exist before handlers are registered, and start() runs last so that loading
     * happens after every handler is in place; objectValues gets two handlers.
     */
    public MetricsRecorder(CacheProvider cacheProvider, AgentConfig host) {
        this.host = host;
        this.hub = new SettingsStore(this, cacheProvider, host);
        this.hub.register(SettingsStore.objectValues, new ObjectValueHandler(this, host));
        this.hub.register(SettingsStore.longValues, new LongValueHandler(this));
        this.hub.register(SettingsStore.objectValues, new ObjectValueSync(this, host));
        try {
            this.sink = new RemoteMethodBuilder(this).bind(STRINGS[16], MetricsRecorder.class.getDeclaredMethod("removeItem", long.class))
                    .bind(STRINGS[19], MetricsRecorder.class.getDeclaredMethod("addMetric", String.class, Double.TYPE))
                    .bind(STRINGS[17], MetricsRecorder.class.getDeclaredMethod("setMetric", String.class, Double.TYPE))
                    .build(host.getExecutor());
            this.fallback = new RemoteReceiverBuilder(this)
                    .register(STRINGS[20], MetricsRecorder.class.getDeclaredMethod("restoreState", Map.class))
                    .build(host.getExecutor());
        } catch (NoSuchMethodException exception) {
            // A missing method is logged, and construction still goes on to start().
            ApptimizeLog.errorAlways(TAG, STRINGS[18], exception);
        }
        start();
    }

    protected synchronized MetricsState getState() {
        return state;
    }

    protected synchronized long getVersion() {
        return version;
    }

    /** Takes a saved state as it was loaded from storage. */
    synchronized void loadState(MetricsState loaded) {
        state = loaded;
    }

    /**
     * Overwrites the accepted version directly, without the ordering checks that applyState makes.
     */
    synchronized void loadVersion(long loaded) {
        version = loaded;
    }

    /**
     * Checks closed before asserting the thread, so a closed recorder returns quietly from any
     * thread.
     */
    protected synchronized void applyState(MetricsState metricsState) {
        if (closed) {
            return;
        }

        host.getExecutor().assertOnThread();

        // Negative versions throw; older versions are logged and ignored, and an equal version is
        // warned about and ignored. With version = 3, an incoming 5 passes, while 2 or 3 return
        // early.
        if (metricsState.getVersion() < 0) {
            throw new IllegalStateException(STRINGS[5]);
        }

        if (metricsState.getVersion() < version) {
            ApptimizeLog.infoAlways(TAG, STRINGS[4]);
            return;
        }

        if (metricsState.getVersion() == version) {
            ApptimizeLog.warning(TAG, STRINGS[3]);
            return;
        }

        version = metricsState.getVersion();

        // Collects the incoming metric ids; every local metric whose id appears among them is
        // dropped from the list.
        Set<Object> toRemove = new HashSet<Object>();
        for (TrackedMetric incomingMetric : metricsState.getMetricsList()) {
            toRemove.add(incomingMetric.descriptor.getId());
        }

        boolean needToUpdateState = false;

        List<TrackedMetric> managedMetrics = new ArrayList<TrackedMetric>();
        for (TrackedMetric managedMetric : state.getMetricsList()) {
            if (toRemove.contains(managedMetric.descriptor.getId())) {
                needToUpdateState = true;
            } else {
                managedMetrics.add(managedMetric);
            }
        }

        // Example: local list [A, B], incoming ids {A}, giving managedMetrics = [B]. If the local
        // version is 7 and the incoming one is 5, the state becomes [B] at 8. If both are 5, the
        // state becomes [B] at 6, or stays at 5 when the kept list is empty. The by-id map is
        // reused unchanged.
        if (needToUpdateState) {
            if (state.getVersion() != metricsState.getVersion()) {
                state = new MetricsState(state.getMetricsById(), managedMetrics, state.getVersion() + 1);
            } else if (!managedMetrics.equals(state.getMetricsList())) {
                long newVersion = state.getVersion();
                if (!managedMetrics.isEmpty()) {
                    newVersion += 1;
                }
                state = new MetricsState(state.getMetricsById(), managedMetrics, newVersion);
            }
        }

        // Runs after every accepted version, even when the local state did not change.
        sink.sync(now());
    }

    /**
     * A null map or list falls back to the current state's one, so callers can replace just one of
     * them.
     */
    protected synchronized void updateState(Map<Long, TrackedMetric> metrics, List<TrackedMetric> metricsList) {
        if (metrics == null) {
            metrics = state.getMetricsById();
        }
        if (metricsList == null) {
            metricsList = state.getMetricsList();
        }

        // Off the executor thread, the new state is serialized with version -1 and sent to
        // restoreState, which passes it to the fallback receiver where restoreState is registered
        // for the executor.
        if (!host.getExecutor().isOnThread()) {
            try {
                Map<Object, Object> content = JsonUtils.toMap(new MetricsState(metrics, metricsList, -1L).toJson());
                restoreState(content);
            } catch (JSONException exception) {
                ApptimizeLog.warning(TAG, STRINGS[0]);
                host.getErrorReporter().report(ErrorCode.JSON_EXCEPTION, exception);
            }
            return;
        }

        // On the executor thread, the state is replaced with version + 1 and a save is scheduled.
        long newVersion = state.getVersion() + 1;
        state = new MetricsState(metrics, metricsList, newVersion);

        if (host.getExecutor().isOnThread()) {
            hub.scheduleSaveDefault();
        }
    }

    /**
     * On the executor thread, it parses the map and applies it through updateState, which then
     * takes its on-thread branch; a parse failure is logged and reported, and nothing changes.
     */
    private synchronized void restoreState(Map<Object, Object> metricsState) {
        if (host.getExecutor().isOnThread()) {
            try {
                MetricsState localState = MetricsState.fromJson(JsonUtils.toJson(metricsState), host);
                updateState(localState.getMetricsById(), localState.getMetricsList());
                return;
            } catch (JSONException exception) {
                ApptimizeLog.warning(TAG, STRINGS[1]);
                host.getErrorReporter().report(ErrorCode.JSON_EXCEPTION, exception);
                return;
            }
        }
        fallback.call(STRINGS[2], metricsState);
    }

    /**
     * The call is recorded in Analytics before the closed check, so calls made after close() are
     * recorded too. An unknown id records a null item and returns without bumping the version.
     */
    protected synchronized void removeItem(long itemId) {
        Analytics.record(STRINGS[15], Long.valueOf(itemId));

        if (closed) {
            return;
        }

        TrackedMetric item = state.getMetricsById().get(itemId);
        Analytics.recordValue(STRINGS[13], item);
        if (item == null) {
            return;
        }
        // The item is only marked removed, not taken out of the map or list; the checksum sent is
        // computed after the version bump.
        item.markRemoved();
        bumpVersion();
        sink.call(STRINGS[14], now(), new Object[]{Long.valueOf(itemId)});
    }

    /**
     * Adds the value to every tracked metric; with no metrics it still bumps the version and
     * forwards the call.
     */
    protected synchronized void addMetric(String metricName, double value) {
        if (closed) {
            return;
        }

        for (TrackedMetric item : state.getMetricsById().values()) {
            ApptimizeLog.verboseAlways(TAG, STRINGS[8] + item.descriptor.getName() + STRINGS[7]);
            item.values.add(metricName, value);
        }
        bumpVersion();
        sink.call(STRINGS[9], now(), new Object[]{metricName, Double.valueOf(value)});
    }

    /**
     * Same path as addMetric, except that each metric's value is set rather than added to.
     */
    protected synchronized void setMetric(String metricName, double value) {
        if (closed) {
            return;
        }

        for (TrackedMetric item : state.getMetricsById().values()) {
            ApptimizeLog.verboseAlways(TAG, STRINGS[10] + item.descriptor.getName() + STRINGS[12]);
            item.values.set(metricName, value);
        }
        bumpVersion();
        sink.call(STRINGS[11], now(), new Object[]{metricName, Double.valueOf(value)});
    }

    /**
     * Builds a new state around the same map and list, so only the version changes.
     */
    private synchronized void bumpVersion() {
        state = new MetricsState(
                state.getMetricsById(), state.getMetricsList(), state.getVersion() + 1);
    }
}
