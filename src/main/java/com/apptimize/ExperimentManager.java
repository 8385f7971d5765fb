/*
 * Coordinates experiment state for the agent. The constructor wires the stores together and builds
 * an ExperimentStateManager (core) with an ordered list of config changers. It loads forced
 * variant ids from the persisted record, then runs a first refresh. Each refresh writes attributes
 * into the AttributeStore and hands the current metrics state, forced ids and a ConfigSnapshot to
 * the core. finishRefresh and applyRefresh take the attribute-change flag and metrics state
 * captured for that refresh, record enrollments in the EventStore, update metrics, and trigger or
 * schedule sync and save. Tracking methods record metrics and events and notify listeners, mostly
 * under the instance monitor, and a volatile shutdown flag turns most public calls into no-ops.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Mutable state is guarded by the instance monitor, except suspendCount, which is confined to the
 * event router thread. Listener lists are copy-on-write, so notifications can iterate them without
 * holding the lock.
 */
public class ExperimentManager {

	/**
	 * Assigned in the static block after STRINGS is filled, and used as the tag for every log call
	 * in the class.
	 */
	static final String logTag;

    /**
     * Filled once at class load; entries are referenced by index throughout for log text, argument
     * keys and reflection lookups.
     */
    private static final String[] STRINGS;

    static {
        // Sixty-four entries, so indices 0 to 63 are valid; the highest index used below is 63.
        String[] encoded = {
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            // Each entry is decoded independently, so an entry's result depends only on its own
            // characters and their positions.
            STRINGS[index] = decode(encoded[index]);
        }
        logTag = ExperimentManager.class.getSimpleName();
    }

    // xors every character with a five-step repeating key
    private static String decode(String encoded) {
        // Works on a char copy because String is immutable, so the caller's string is left
        // untouched.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles with the character position: index 7 gives 7 % 5 = 2 and takes the
            // case 2 branch, and index 10 wraps back to case 0.
            switch (index % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 52;
                    break;
            }
            // XOR is its own inverse, so applying the same key at the same position again restores
            // the input. Every key is below 128, so only the low seven bits of a character can
            // change.
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded results share one instance across the class.
        return new String(chars).intern();
    }

    /**
     * Holds versioned metric state; finishRefresh compares its version with the version captured
     * when a refresh started.
     */
    final MetricsRecorder metricsRecorder;

    /**
     * Receives enrollment records, events and user attributes, and tracks what is pending upload.
     */
    final EventStore eventStore;

    final DataStore sessionData;

    private final Context context;
    private final StateHolder snapshotStore;
    private final AttributeStore attributeStore;
    private final AttributeTracker featureFlags;
    private final SdkConfig sdkConfig;
    private final EnrollmentPolicy enrollmentPolicy;
    private final ConfigStore variantCache;
    private final String appKey;
    /**
     * The only mutable identity field; it is reassigned only through setUserId, which also pushes
     * the new value to the event store and core.
     */
    private String userId;
    final SyncController syncController;
    final boolean enabled;
    private final Clock clockSource;
    private AgentConfig agentConfig;

    private Apptimize.OnExperimentRunListener runListener;
    /**
     * Proxy built in the constructor that forwards changeSuspendCount calls onto the event router
     * thread; it stays null if the method lookup throws.
     */
    private BoundProxy methodBinding;

    /**
     * Checked by reportToTracker together with both reflected methods before any tracker call is
     * made.
     */
    private final boolean reflectionEnabled;
    private final TaskExecutor asyncExecutor;

    /**
     * Copy-on-write lists let listeners be added while another thread iterates them for
     * notification.
     */
    List<ExperimentListener> experimentListeners = new CopyOnWriteArrayList<ExperimentListener>();
    List<Apptimize.OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<Apptimize.OnExperimentsProcessedListener>();

    private List<TrackingListener> eventListeners = new CopyOnWriteArrayList<TrackingListener>();

    /**
     * Ids already enrolled since the last applyRefresh; Set.add returning false is how duplicates
     * are detected in activateExperiment and trackEnrollment.
     */
    private final Set<Long> processedIds = new HashSet<Long>();

    /**
     * Variant ids forced by forceEnroll, passed into every refresh and record call and persisted
     * into the stored Record.
     */
    private final Set<Long> forcedIds;

    /**
     * Engine that evaluates experiments; most reads here (current record, snapshot, ids) delegate
     * to it.
     */
    private final ExperimentStateManager core;

    /**
     * Both stay null unless initReflection finds the class and both methods.
     */
    private Method trackerMethod = null;
    private Method participantsMethod = null;

    private StrategyStore bucketer;

	public ExperimentManager(StateHolder snapshotStore, EventStore eventStore, DataStore sessionData, MetricsRecorder metricsRecorder, AttributeStore attributeStore, AttributeTracker featureFlags, SdkConfig sdkConfig, EnrollmentPolicy enrollmentPolicy, Apptimize.OnExperimentRunListener runListener, List<Apptimize.OnExperimentsProcessedListener> processedListeners, ConfigStore variantCache, String deviceId, String appKey, String userId, final Map<String, Object> attribs, final Map<String, Object> userAttribs, StateStore pseudoAttributes, StateStore inapp, RefreshListener transitionCarrier, SyncController syncController, Context context, AgentConfig agentConfig, StrategyStore bucketer, boolean enabled, boolean reflectionEnabled) {
        // The clock is taken from agentConfig before anything else, and restampSnapshot later
        // relies on it.
        this.clockSource = agentConfig.getClock();
        this.snapshotStore = snapshotStore;
        this.eventStore = eventStore;
        this.sessionData = sessionData;
        this.metricsRecorder = metricsRecorder;
        this.attributeStore = attributeStore;
        this.featureFlags = featureFlags;
        this.sdkConfig = sdkConfig;
        this.enrollmentPolicy = enrollmentPolicy;
        this.variantCache = variantCache;

        this.appKey = appKey;
        this.userId = userId;
        this.syncController = syncController;
        this.context = context;
        this.agentConfig = agentConfig;

        this.runListener = runListener;
        // A null list leaves the field's own empty list in place.
        if (processedListeners != null)
            this.processedListeners.addAll(processedListeners);

        this.enabled = enabled;

        this.bucketer = bucketer;
        this.reflectionEnabled = reflectionEnabled;

        // Async work such as run-listener callbacks and deferred event recording goes through this
        // executor on the shared pool.
        asyncExecutor = new TaskExecutor(ThreadPools.executor);

        // Runs before any refresh, so reportToTracker sees the lookup result from the first
        // enrollment onward.
        initReflection();

        try {
            // Binds changeSuspendCount by reflection so the proxy can invoke it on the event
            // router.
            methodBinding = new MethodBinder(this)
                .registerMethod(STRINGS[48], ExperimentManager.class.getDeclaredMethod("changeSuspendCount", Integer.class))
                .createProxy(agentConfig.getEventRouter());
        } catch (NoSuchMethodException e) {
            // Only logged; methodBinding stays null and construction continues.
            ApptimizeLog.errorAlways(logTag, STRINGS[49], e);
        }

        // Set before the core is built, so the config object can reach this manager once refreshes
        // start.
        sdkConfig.setProvider(new ManagerConfigProvider(this));

        // Order of the changers is bucketing, then the SDK config changer, then the transition
        // carrier; the core receives them in that order.
        List configChangers = new ArrayList();
        configChangers.add(new BucketingConfigChanger(bucketer));
        configChangers.add(sdkConfig.getConfigChanger());
        configChangers.add(transitionCarrier);

        core = new ExperimentStateManager(snapshotStore, pseudoAttributes, inapp, configChangers, this, bucketer, featureFlags, appKey, userId, deviceId, agentConfig, sdkConfig.getSettings());

        // Attaching the sync controller and registering the engine callback both happen before the
        // first refresh, so its outcome is observed.
        syncController.attach(this);
        core.addCallback(new EngineCallback(this));

        final Record existing = snapshotStore.getRecord();
        if (existing != null) {
            // The set returned by the stored record is used directly, and later changes by
            // forceEnroll and the other forced-id methods mutate it.
            forcedIds = existing.getForcedIds();
            ApptimizeLog.infoAlways(logTag, STRINGS[50] + forcedIds.toString());
        }
        else forcedIds = new HashSet<Long>();

        // forcedIds must already be assigned here, because the refresh passes it to the core.
        refreshExperiments(attribs, userAttribs);
	}

    private synchronized void refreshExperiments(final Map<String, Object> attribs, Map<String, Object> userAttribs) {
        // The default callback is supplied here; refreshAfter uses the same path with a
        // source-tagged callback instead.
        refreshExperimentsThen(attribs, userAttribs, new DefaultRefreshCallback(this));
    }

    private synchronized void refreshExperimentsThen(final Map<String, Object> attribs, Map<String, Object> userAttribs, final Runnable onComplete) {
        // update attribute store (both scopes) then refresh
        final boolean havePersistedAttributeChanges = attributeStore.setAttributes(AttributeType.USER, attribs) | attributeStore.setAttributes(AttributeType.SESSION, userAttribs);
        // Captured before processing and carried in the handler, so the refresh result is compared
        // against the metrics version from this moment.
        final MetricsState metricsState = metricsRecorder.getState();
        core.processRefresh(metricsState, forcedIds, buildSnapshot(), new RefreshResultHandler(this, havePersistedAttributeChanges, metricsState, onComplete));
    }

    /**
     * Pushes the active snapshot into the enrollment policy, rewrites experiment records when
     * persisted attributes changed, and syncs when needed. Example: captured metrics version 5
     * with recorder version 4 triggers sync, as do pending events whatever the versions.
     */
    synchronized void finishRefresh(boolean havePersistedAttributeChanges, final MetricsState metricsState) {
        ApptimizeLog.debug(logTag, STRINGS[59]);
        ExperimentSnapshot experimentSnapshot = getActiveSnapshot();
        // A null snapshot skips the policy update but the rest still runs.
        if (experimentSnapshot != null) enrollmentPolicy.applySnapshot(experimentSnapshot);

        if (havePersistedAttributeChanges) {
            List<EnrollmentRecord> experiments = new LinkedList<EnrollmentRecord>();
            // One record per current experiment id, built from the variant found in the core's
            // current record.
            for (long experimentId : getExperimentIds()) experiments.add(toRecord(experimentId));
            eventStore.recordExperiments(getExperimentIds(), experiments);
        }

        if (metricsState.getVersion() > metricsRecorder.getVersion() || eventStore.hasPendingEvents()) {
            syncController.sync();
        }
    }

    synchronized void recordEventNow(MessageParser activeTest, String objectType, String eventName, boolean metricEvent) {
        // Checked inside the lock, so a concurrent shutdown() either runs first or waits until
        // this call finishes.
        if (shutdown) return;
        // Each record call carries the current metrics state, forced ids and a fresh config
        // snapshot, so the core evaluates against current data.
        core.enqueueRecord(activeTest, objectType, eventName, metricEvent, metricsRecorder.getState(), this.forcedIds, this.buildSnapshot());
    }

    void recordEventAsync(final MessageParser activeTest, final String objectType, final String eventName, final boolean metricEvent) {
        // Returns at once; RecordEventTask does the recording later on the executor, not on the
        // caller's thread.
        asyncExecutor.execute(new RecordEventTask(this, activeTest, objectType, eventName, metricEvent));
    }

    public synchronized void recordEventSimple(MessageParser activeTest, String objectType, String eventName) {
        if (shutdown) return;
        // Same inputs as recordEventNow, but without the object-type flag for metric events.
        core.enqueueEvent(activeTest, objectType, eventName, metricsRecorder.getState(), this.forcedIds, this.buildSnapshot());
    }

    public synchronized void recordEventBare(MessageParser activeTest) {
        if (shutdown) return;
        core.commitRecord(activeTest);
    }

    public synchronized void flushEvents() {
        if (shutdown) return;
        core.revertToDefault();
    }

	/**
	 * Starts a new enrollment cycle: processedIds is cleared, so the next activation or tracking
	 * of each id records an enrollment again.
	 */
	synchronized void applyRefresh(boolean havePersistedAttributeChanges, final MetricsState metricsState) {
        processedIds.clear();

		List<EnrollmentRecord> engineEvents = new LinkedList<EnrollmentRecord>();
		for (long experimentId : getExperimentIds()) engineEvents.add(toRecord(experimentId));

        // The channel comes from the current record's entry version when no persisted attributes
        // changed, and is -1 otherwise. Example: entry version 12 with no changes records on
        // channel 12.
        if (!havePersistedAttributeChanges) {
            Record session = getCurrentState();
            int channel = session.getEntry().getVersion();
            eventStore.recordExperimentsOnChannel(channel, getExperimentIds(), engineEvents);
        }
        else
            eventStore.recordExperimentsOnChannel(-1, getExperimentIds(), engineEvents);

		// Must run after the records are built and before metrics are updated, so the policy
		// reflects the new experiment set.
		enrollmentPolicy.applySnapshot(getActiveSnapshot());

        // Replaces the recorder's metrics with the by-id map and list carried in the captured
        // state.
        metricsRecorder.updateState(metricsState.getMetricsById(), metricsState.getMetricsList());

        Map enrollments;
        try {
            // A failure reading the variant cache falls back to an empty map so the attribute
            // update below still runs.
            enrollments = variantCache.asMap();
        } catch (RuntimeException e) {
            ApptimizeLog.error(logTag, STRINGS[25], e);
            enrollments = new HashMap<String, Object>();
        }

        // When the VARIANT attributes actually changed, the experiment records are written a
        // second time on the default path.
        if (attributeStore.setAttributes(AttributeType.VARIANT, enrollments)) {
            eventStore.recordExperiments(getExperimentIds(), engineEvents);
        }

		// Sync and save are submitted to the shared pool and run asynchronously after this method
		// returns.
		syncController.notifyChanged();
        scheduleSync();
        scheduleSave();
	}

    final synchronized void scheduleSync() {
        // Only submits the task; the sync itself happens off the calling thread.
        ThreadPools.threadPool.submit(new SyncTask(this));
    }

    final synchronized void scheduleSave() {
        ThreadPools.threadPool.submit(new SaveTask(this));
    }

    final synchronized ConfigSnapshot buildSnapshot() {
        // Bundles every input the core evaluates against. With no current record the version is 0;
        // the monitor is reentrant, so calling getCurrentState twice here is safe to nest.
        return new ConfigSnapshot(variantCache, getSessionAttributes(), getAllAttributes(), getFeatureFlags(), getSessionRecords(), getValueSets(), bucketer.getSettings(), getCurrentState() != null ? getCurrentState().getEntry().getVersion() : 0);
    }

	/**
	 * Adds the id, re-evaluates, then persists. Adding an id that is already present leaves the
	 * set unchanged, yet still refreshes and persists.
	 */
	public synchronized void forceEnroll(Long variantId) {
        if (shutdown) return;
        this.forcedIds.add(variantId);
		// Empty maps mean no attribute is written, so the refresh only reflects the new forced
		// set.
		refreshExperiments(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
		persistForcedIds();
	}

    public synchronized void removeForcedId(Long forcedId) {
        if (shutdown) return;
        this.forcedIds.remove(forcedId);
        refreshExperiments(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
        persistForcedIds();
    }

    /**
     * Same add-refresh-persist pattern as forceEnroll, but it empties the whole forced set.
     */
    public synchronized void clearForcedIds() {
        if (shutdown) return;
        this.forcedIds.clear();
        refreshExperiments(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
        persistForcedIds();
    }

    public synchronized void addExperimentListener(ExperimentListener listener) {
		experimentListeners.add(listener);
	}

    public synchronized void addEventListener(TrackingListener listener) {
		eventListeners.add(listener);
	}

    /**
     * Stores a copy of the current record carrying the forced ids. With no stored record it logs
     * and writes nothing, so the ids live only in memory until a record exists.
     */
    public synchronized void persistForcedIds() {
        if (shutdown) return;
        Record existingSnapshot = snapshotStore.getRecord();
        if (existingSnapshot == null) {
            ApptimizeLog.error(logTag, STRINGS[15]);
            return;
        }
        Record newSnapshot = existingSnapshot.withForcedIds(forcedIds);
        snapshotStore.setRecord(newSnapshot);
    }

    public synchronized void restampSnapshot() {
        if (shutdown) return;
        Record existingSnapshot = snapshotStore.getRecord();
        if (existingSnapshot == null) {
            ApptimizeLog.error(logTag, STRINGS[19]);
            return;
        }
        // Only the timestamp changes, and it is taken from the configured clock's wall time.
        Record newSnapshot = existingSnapshot.withTimestamp(clockSource.wallClockMillis());
        snapshotStore.setRecord(newSnapshot);
    }

    /**
     * Counts nested suspensions on the event router thread. When the count returns to zero, the
     * core is told the state changed. Example: deltas +1, +1, -1, -1 notify only on the last call.
     */
    void changeSuspendCount(Integer delta) {
        ApptimizeLog.debugRemote(logTag, STRINGS[13] + delta);

        // calls from another thread are passed on through the proxy
        if (!agentConfig.getEventRouter().isCurrentThread()) {
            // Forwarding keeps every change to suspendCount on the router thread, so the counter
            // needs no lock.
            methodBinding.invoke(STRINGS[14], delta);
            return;
        }


        suspendCount += delta;
        ApptimizeLog.debugRemote(logTag, STRINGS[12] + suspendCount);
        if (suspendCount == 0) {
            // The counter is read without the lock, but the core is notified under it to match
            // every other core access.
            synchronized (ExperimentManager.this) {
                ExperimentManager.this.core.onStateChanged();
            }
        }
    }
    public void registerCallback(EventSource options) {
        // The callback wraps this manager, so events from the given source reach it.
        options.addListener(new ManagerCallback(this));
    }

    public void queueUpdates(List<JsonDataMap> updates) {
        if (shutdown) return;
        // Not synchronized; the event store receives the updates directly.
        eventStore.addUpdates(updates);
    }

    public void queueRemovals(List<JsonDataMap> removals) {
        if (shutdown) return;
        eventStore.addRemovals(removals);
    }

    /**
     * Resolves a variable from the active snapshot: values assigned by the test are checked first,
     * then shown values. Processed listeners are notified whenever a variant id was found for the
     * name, and that happens after the lock is released.
     */
    public ExperimentValue getVariable(String name) {
        if (shutdown) return null;
        Long variantId = null;
        try {
            synchronized (this) {
                ExperimentSnapshot activeSnapshot = getActiveSnapshot();

                //if there is no snapshot, return null
                if (activeSnapshot == null)  return null;
                // Read before either lookup, so the finally block can notify even when both
                // lookups return null.
                variantId = activeSnapshot.getLastShown().get(name);

                //first check if a variable is being assigned by this test
                ExperimentValue outputVariable = activeSnapshot.getParams().get(name);

                if (outputVariable != null) return outputVariable;

                //then check if the variable has an action assigned to it
                ExperimentValue assignedVariable = activeSnapshot.getShownValues().get(name);

                if (assignedVariable != null) {
                    // Only the log message differs by value kind; the same object is returned
                    // either way.
                    if (assignedVariable instanceof BaseFieldAction) {
                        ApptimizeLog.debugAlways(logTag, STRINGS[54] + BaseAction.describe(name) + STRINGS[52]);
                    } else {
                        ApptimizeLog.debugAlways(logTag, STRINGS[53] + BaseAction.describe(name) + STRINGS[51]);
                    }
                }

                return assignedVariable;
            }
        } finally {
            // Runs after the synchronized block has exited, so listeners are called without the
            // monitor held.
            if (variantId != null)
                notifyProcessed(variantId);
        }
    }

    private void notifyProcessed(long variantId) {
        // Iterates the copy-on-write list, so a listener added during notification does not
        // disturb the loop.
        for (TrackingListener targetedListener : eventListeners)
            targetedListener.onProcessed(variantId);
    }

    private void notifyEvent(String eventName, EventType eventType, Map<String, Object> arguments) {
        for (TrackingListener targetedListener : eventListeners)
            targetedListener.onEvent(eventName, eventType, arguments);
    }

    /**
     * Finds the variant in the active snapshot's entry. It reports new enrollments to the
     * reflected tracker and, when both a run listener and the variant exist, schedules the
     * listener asynchronously.
     */
    private synchronized void notifyExperimentRun(Long variantId, boolean newEnrollment) {
        ExperimentSnapshot activeSnapshot = getActiveSnapshot();
        if (activeSnapshot == null) return;
        Entry testData = activeSnapshot.getRecord().getEntry();
        // Only MessageParser entries carry variants; other entry types produce no notification.
        if (testData instanceof MessageParser) {
            AbVariant variant = ((MessageParser) testData).findVariant(variantId);

            if (newEnrollment)
                reportToTracker(variant);

            if (runListener == null || variant == null) return;
            // Delivered on the executor, so the listener never runs inside this monitor.
            asyncExecutor.execute(new AbVariantRunnable(this, variant, newEnrollment));
        }
    }

    void runVariantPass(AbVariant variant, boolean newEnrollment) {
        // The listener is copied under the lock and invoked outside it, so a listener calling back
        // into this manager cannot deadlock on the monitor.
        Apptimize.OnExperimentRunListener listenerCopy;
        synchronized (this) {
            listenerCopy = this.runListener;
        }
        if (listenerCopy != null)
            listenerCopy.onExperimentRun(variant.getTestName(), variant.getVariantName(), newEnrollment);
    }

    /**
     * Maps the experiment name to a variant id through the last-shown map. It proceeds only if the
     * snapshot also assigns parameters for that name. Enrollment is recorded once per refresh
     * cycle; later calls still notify run listeners.
     */
    public synchronized void activateExperiment(String experimentName) {
        if (shutdown) return;
        Long experimentId = null;
        ExperimentSnapshot activeSnapshot = getActiveSnapshot();
        if (activeSnapshot == null) return;

        //get experiment id for given label
        experimentId = activeSnapshot.getLastShown().get(experimentName);
        if (experimentId == null) return;

        if (!activeSnapshot.getParams().containsKey(experimentName)) return;

        // markEnrolled returns whether the enrollment is new, and that flag decides whether the
        // tracker is told.
        boolean newEnrollment = enrollmentPolicy.markEnrolled(experimentId, findExperiment(experimentId).getVariantIndex());

        notifyExperimentRun(experimentId, newEnrollment);

        // record the enrollment the first time the experiment is processed
        if (processedIds.add(experimentId)) {

            metricsRecorder.removeItem(experimentId);
            eventStore.recordEnrollment(toRecord(experimentId));
            recordVariantOnce(experimentId);
            syncController.notifyChanged();
        }
    }

    private AbVariant findExperiment(long experimentId) {
        // Returns null when there is no current record or its entry is not a MessageParser.
        AbVariant record = null;
        Record snapshot = core.currentRecord();
        if (snapshot == null) return null;
        Entry data = snapshot.getEntry();
        if (!(data instanceof MessageParser)) return null;
        record = ((MessageParser) data).findVariant(experimentId);
        return record;
    }

    private EnrollmentRecord toRecord(long experimentId) {
        AbVariant variant = findExperiment(experimentId);
        // Each record holds the variant id, revision and variant index of the current variant.
        return new EnrollmentRecord(variant.getVariantId(), variant.getRevision(), variant.getVariantIndex());
    }

    /**
     * Stores the variant index under two ENROLLMENT keys, one built from the experiment id and
     * revision and one from the test id and revision. A variant index of -1 stores nothing, and it
     * returns early only when both keys already exist.
     */
    private void recordVariantOnce(long experimentId) {
        AbVariant experiment = findExperiment(experimentId);
        if (experiment.getVariantIndex() == -1) return;
        String key = "" + experimentId + "" + experiment.getRevision();
        String keyS = "" + experiment.getTestId() + "" + experiment.getRevision();
        if (attributeStore.getAttribute(AttributeType.ENROLLMENT, key) != null && attributeStore.getAttribute(AttributeType.ENROLLMENT, keyS) != null) {
            ApptimizeLog.verboseAlways(logTag, STRINGS[57]);
            return;
        }
        ApptimizeLog.verboseAlways(logTag, STRINGS[56] + key + STRINGS[55] + keyS + STRINGS[58] + String.valueOf(experiment.getVariantIndex()));
        // ENROLLMENT writes go through refreshAttributes, which skips the experiment refresh for
        // this type, so recording here does not start a new refresh cycle.
        setTypedAttribute(AttributeType.ENROLLMENT, key, new Integer(experiment.getVariantIndex()));
        setTypedAttribute(AttributeType.ENROLLMENT, keyS, new Integer(experiment.getVariantIndex()));
    }

    /**
     * Records analytics even after shutdown. A repeat for an already-processed id only re-notifies
     * run listeners, with newEnrollment false, when the id is still active. The first call per
     * cycle records the enrollment and always notifies processed listeners.
     */
    public void trackEnrollment(long experimentId) {
        if (shutdown) {
            Analytics.track(STRINGS[23] + experimentId);
            return;
        }
        Analytics.track(STRINGS[20] + experimentId);
        synchronized (this) {
            // Set.add both tests and claims the id, so exactly one caller per cycle gets past this
            // check.
            if (!processedIds.add(experimentId)) {
                Analytics.trackValue(STRINGS[21], experimentId);
                if (getExperimentIds().contains(experimentId)) {
                    Analytics.trackValue(STRINGS[22], experimentId);
                    notifyExperimentRun(experimentId, false);
                }
                return;
            }
        }
        try {
            synchronized (this) {
                metricsRecorder.removeItem(experimentId);
                // An id outside the current experiment set is still claimed and announced as
                // processed, but no enrollment is recorded.
                if (getExperimentIds().contains(experimentId)) {
                    Analytics.trackValue(STRINGS[24], experimentId);
                    eventStore.recordEnrollment(toRecord(experimentId));

                    boolean newEnrollment = enrollmentPolicy.markEnrolled(experimentId, findExperiment(experimentId).getVariantIndex());
                    notifyExperimentRun(experimentId, newEnrollment);
                    recordVariantOnce(experimentId);
                }
                syncController.notifyChanged();
            }
        } finally {
            // Runs even if recording throws, but only for the first call per cycle, since repeats
            // return before the try.
            notifyProcessed(experimentId);
        }
    }

    public void incrementCounterBy(String counter, double incremental) {
        if (shutdown) return;
        //metric event - create metric record and a generic event
        synchronized (this) {
            // The recorder's counter grows by the increment, and the increment also travels in the
            // event's arguments for upload.
            metricsRecorder.addMetric(counter, incremental);
            Map<String, Object> arguments = new HashMap<String, Object>();
            arguments.put(STRINGS[11], incremental);
            eventStore.recordEvent(counter, EventType.METRIC, arguments);
            notifyEvent(counter, EventType.METRIC, arguments);
            syncController.notifyChanged();
        }
    }

    public void incrementCounter(String counter) {
        if (shutdown) return;
        //increment a counter without supplying a value
        synchronized (this) {
            // Same as incrementCounterBy with an increment of 1.0, except the event carries an
            // empty argument map.
            metricsRecorder.addMetric(counter, 1.0);
            Map<String, Object> arguments = new HashMap<String, Object>();
            eventStore.recordEvent(counter, EventType.METRIC, arguments);
            notifyEvent(counter, EventType.METRIC, arguments);
            syncController.notifyChanged();
        }
    }

    public void trackEvent(String event, EventType type, Map<String, Object> arguments) {
        if (shutdown) return;
        // A null event name fails immediately, before listeners are notified or anything is
        // recorded.
        if (event == null) throw new NullPointerException(STRINGS[63]);
        // Listeners are notified before the lock is taken, unlike the counter methods, which
        // notify inside it.
        notifyEvent(event, type, arguments);
        synchronized (this) {
            // INTERNAL and SYSTEM events are stored as events but add no metric.
            if (type == EventType.INTERNAL || type == EventType.SYSTEM) {}
            else metricsRecorder.addMetric(type.getV3Prefix() + buildEventName(event, type, arguments), 1.0);
            eventStore.recordEvent(event, type, arguments);
            syncController.notifyChanged();
        }
    }

    /**
     * For STANDARD and STANDARD_EXTENDED it builds the name from argument values. A separator is
     * inserted before a later part only when something is already there. Any other type returns
     * the event name unchanged.
     */
    private static String buildEventName(String event, EventType type, Map<String, Object> arguments) {
        // these event types get a name built from their arguments
        if (type == EventType.STANDARD || type == EventType.STANDARD_EXTENDED) {
            String value = "";
            if (arguments.containsKey(STRINGS[42]))
                value += arguments.get(STRINGS[36]);
            // Only one of the two branches can add a part, chosen by which value the discriminator
            // argument holds.
            if (STRINGS[45].equals(arguments.get(STRINGS[46]))) {
                if (arguments.containsKey(STRINGS[44])) {
                    if (value.length() > 0)
                        value += STRINGS[37];
                    value += arguments.get(STRINGS[33]);
                }
            }
            else if (STRINGS[38].equals(arguments.get(STRINGS[41]))) {
                if (arguments.containsKey(STRINGS[32])) {
                    if (value.length() > 0)
                        value += STRINGS[39];
                    value += arguments.get(STRINGS[40]);
                }
            }
            if (arguments.containsKey(STRINGS[43])) {
                if (value.length() > 0)
                    value += STRINGS[34] + arguments.get(STRINGS[47]) + "";
                else
                    value += arguments.get(STRINGS[35]);
            }
            // If none of the checked keys are present, the result is empty and the metric key
            // becomes just the type prefix.
            return value;
        }
        return event;
    }

    public void setUserAttributes(String userId, Map<String, Object> data) {
        if (shutdown) return;
        synchronized (this) {
            // Recorded as data for the given user id; this does not change the manager's own
            // userId.
            eventStore.recordUserAttributes(userId, data);
            syncController.notifyChanged();
        }
    }

	public void trackNamedEvent(String label) {
        if (shutdown) return;
        Map<String, Object> data = new HashMap<String, Object>();
        // Listeners are notified before the lock, like trackEvent; the metric uses the label
        // directly with an increment of 1.0.
        notifyEvent(label, EventType.METRIC, data);
        synchronized (this) {
            metricsRecorder.addMetric(label, 1.0);
            eventStore.recordEvent(label, EventType.METRIC, data);
            syncController.notifyChanged();
        }
	}

    public void setCounter(String counter, double value) {
        if (shutdown) return;
        //set a counter to a specific value
        //metric event - create metric record and a generic event
        synchronized (this) {
            // setMetric replaces the counter's value instead of adding to it, and the new value
            // also travels in the event's arguments.
            metricsRecorder.setMetric(counter, value);
            Map<String, Object> arguments = new HashMap<String, Object>();
            arguments.put(STRINGS[16], value);
            eventStore.recordEvent(counter, EventType.METRIC, arguments);
            notifyEvent(counter, EventType.METRIC, arguments);
            syncController.notifyChanged();
        }
    }

    /**
     * Gathers a consistent view under the lock and performs the upload outside it, so network I/O
     * does not block other callers. Local state is updated only when the upload returns a
     * connection.
     */
    public void uploadEvents() {
        if (shutdown) return;

        long metricsVersion;
        Map pseudo;
        Map session;
        List events;
        List snapshots;
        MetricsState metricsState;
        Record snapshot;

        synchronized (this) {
            snapshot = core.currentRecord();
            // No record means nothing has been evaluated yet, so there is nothing to upload.
            if (snapshot == null) {
                ApptimizeLog.info(logTag, STRINGS[62]);
                return;
            }

            metricsState = metricsRecorder.getState();

            pseudo = attributeStore.getPseudoAttributes();
            session = attributeStore.getSessionAttributes();
            metricsVersion = metricsRecorder.getVersion();
            events = eventStore.getPendingEvents();

            snapshots = snapshot.getEntry().getSnapshots();
            if (snapshots == null || snapshots.size() == 0) {
                ApptimizeLog.info(logTag, STRINGS[61]);
                return;
            }
        }

        // getActiveSnapshot takes the monitor again on its own, so it may reflect a refresh that
        // finished after the data above was gathered.
        HttpURLConnection connection = syncController.upload(snapshots, snapshot, metricsState, pseudo, session, metricsVersion, events, getActiveSnapshot());

        // Update local state if the upload succeeded
        if (connection != null) {
            // The metrics state and events applied here are those captured before the upload, not
            // whatever accumulated during it.
            metricsRecorder.applyState(metricsState);
            eventStore.markUploaded(events, connection);
        }
    }

    public synchronized void shutdown() {
        // The flag is set before the stores close, so guarded methods waiting on the monitor see
        // it once they enter.
        shutdown = true;
        eventStore.shutdown();
        metricsRecorder.close();
        syncController.shutdown();
    }

    public synchronized List<Flags> getActiveExperiments() {
        // A fresh empty list is returned after shutdown or before any snapshot exists, never null.
        if (shutdown) return new ArrayList<Flags>();
        ExperimentSnapshot activeSnapshot = core.getSnapshot();
        if (activeSnapshot == null) return new ArrayList<Flags>();
        return activeSnapshot.getCodeBlocks();
    }

    public synchronized Record getCurrentState() {
        return core.currentRecord();
    }

    public synchronized void setUserAttribute(String key, Object value) {
        setTypedAttribute(AttributeType.USER, key, value);
    }

    public synchronized void setTypedAttribute(AttributeType type, String key, Object value) {
        // Wraps the single key and value as a map so one pair follows the same path as a bulk
        // update.
        final Map<String, Object> attributes = new SingleAttributeMap(this, key, value);
        refreshAttributes(type, attributes);
    }

    public synchronized void refreshAttributes(AttributeType type, Map<String, Object> data) {
        if (shutdown) return;
        // setAttributes reports whether stored data changed; an unchanged value triggers no
        // refresh.
        boolean havePseudoAttributeChanges = attributeStore.setAttributes(type, data);
        //if there are no changes return
        if (!havePseudoAttributeChanges) return;
        // ENROLLMENT changes are stored without a refresh; all other types re-evaluate
        // experiments.
        if (type != AttributeType.ENROLLMENT) refreshAfter(STRINGS[4]);
    }

    public synchronized void refreshType(AttributeType attributeType) {
        refreshAttributeTypes(Arrays.asList(attributeType));
    }

    /**
     * Invalidates each listed type and then refreshes once, whether or not any data changed.
     */
    public synchronized void refreshAttributeTypes(List<AttributeType> attributeTypes) {
        if (shutdown) return;
        // refreshes regardless of whether any attribute data has actually been modified
        for (AttributeType type : attributeTypes) attributeStore.invalidate(type);
        refreshAfter(STRINGS[60]);
    }

    /**
     * Refreshes only when the current entry is a MessageParser; otherwise it does nothing. The
     * empty maps leave attributes untouched, and the source label goes to the completion callback.
     */
    private synchronized void refreshAfter(final String source) {
        Record currentState = core.currentRecord();
        if (currentState == null) return;
        Entry engineData = currentState.getEntry();
        if (!(engineData instanceof MessageParser)) return;
        final Map<String, Object> attribs = Collections.EMPTY_MAP;
        final Map<String, Object> userAttribs = Collections.EMPTY_MAP;
        refreshExperimentsThen(attribs, userAttribs, new SourceRefreshCallback(this, source));
    }

    /**
     * Looks up a tracking class and two static methods by name. A missing class or missing method
     * is only logged.
     */
    private synchronized void initReflection() {
        try {
            // look up the optional tracking hooks by reflection
            final Class<?> runner = Class.forName(STRINGS[6]);
            trackerMethod = runner.getDeclaredMethod(STRINGS[5], String.class, Map.class);
            // If the first method is found but this one is missing, trackerMethod stays set while
            // participantsMethod is null, and reportToTracker then does nothing.
            participantsMethod = runner.getDeclaredMethod(STRINGS[7], String.class, String[].class);
            ApptimizeLog.infoAlways(logTag, STRINGS[9]);
        } catch (final ClassNotFoundException e) {
            ApptimizeLog.infoAlways(logTag, STRINGS[8]);
        } catch (final NoSuchMethodException e) {
            ApptimizeLog.errorAlways(logTag, STRINGS[10]);
        }
    }

    /**
     * Sends the variant's test and variant names to the reflected tracker, then sends the labels
     * of every test the user has participated in. Invocation errors are logged and not rethrown.
     */
    public synchronized void reportToTracker(final AbVariant variant) {
        if (trackerMethod == null) return;
        if (participantsMethod == null) return;
        if (!reflectionEnabled) return;

        try {
            final String category = STRINGS[29];
            final String testName = variant.getTestName();
            final String variantName = variant.getVariantName();
            final Map<String, Object> arguments = new HashMap<String, Object>();
            arguments.put(STRINGS[28], variant.getTestName());
            arguments.put(STRINGS[31], variant.getVariantName());
            arguments.put(STRINGS[30], testName + "" + variantName);
            // A null receiver means both reflected methods are called as static methods.
            trackerMethod.invoke(null, category, arguments);
            final Map<String, ApptimizeTestInfo> testInfos = getTestInfos();
            final ArrayList<String> keys = new ArrayList<String>();
            for (final String key : testInfos.keySet()) {
                final ApptimizeTestInfo info = testInfos.get(key);
                // Only tests where the user has participated contribute a label, built from the
                // test name and the enrolled variant name.
                if (info.userHasParticipated()) keys.add(info.getTestName() + "" + info.getEnrolledVariantName());
            }
            participantsMethod.invoke(null, category, keys.toArray(new String[keys.size()]));
        } catch (final IllegalAccessException e) {
            ApptimizeLog.errorAlways(logTag, STRINGS[26]);
        } catch (final InvocationTargetException e) {
            ApptimizeLog.errorAlways(logTag, STRINGS[27]);
        }
    }

    /**
     * Builds a read-only view of each current experiment, keyed by test name. A later experiment
     * with the same test name replaces an earlier one, and ids whose variant is missing are logged
     * and skipped.
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfos() {
        final Map<String, ApptimizeTestInfo> results = new HashMap<String, ApptimizeTestInfo>();
        final Record snapshot = core.currentRecord();
        if (snapshot == null) return Collections.unmodifiableMap(results);
        final Entry data = snapshot.getEntry();
        if (!(data instanceof MessageParser)) return Collections.unmodifiableMap(results);
        final MessageParser earlyTesting = (MessageParser) data;

        final Map<Long, Long> firstExposures = enrollmentPolicy.getFirstExposures();
        for (final long experimentId : getExperimentIds()) {
            final AbVariant variant = earlyTesting.findVariant(experimentId);
            if (variant == null) {
                ApptimizeLog.errorAlways(logTag, STRINGS[18] + experimentId + STRINGS[17]);
                continue;
            }
            Date firstExposureDate = null;
            // The first-exposure date is null when the policy has no exposure recorded for the id.
            if (firstExposures.containsKey(experimentId)) firstExposureDate = new Date(firstExposures.get(experimentId));

            Date firstVariantDate = null;
            if (variant.getStartTime() != null) firstVariantDate =  new Date(variant.getStartTime());

            final String key = "" + experimentId + "" + variant.getRevision();
            // Reads the value stored by recordVariantOnce under the experiment-id key; it defaults
            // to 0 when nothing was stored.
            Integer checkValue = (Integer) attributeStore.getAttribute(AttributeType.ENROLLMENT, key);
            if (checkValue == null) checkValue = 0;
            final ApptimizeTestInfo info = new ApptimizeTestInfo(variant.getTestName(), variant.getTestId(), variant.getVariantName(), experimentId, firstVariantDate, firstExposureDate, enrollmentPolicy.hasParticipated(experimentId), variant.getRevision(), variant.getVariantIndex(), checkValue);
            results.put(variant.getTestName(), info);
        }
        return Collections.unmodifiableMap(results);
    }

    /**
     * Lists every variant in the current entry, not just active ones, keyed by variant id. Each
     * inner map holds its ids and names and is read-only.
     */
    public synchronized Map<Long, Map<String, Object>> getExperimentMetadata() {
        final Map<Long, Map<String, Object>> results = new HashMap<Long, Map<String, Object>>();
        final Record snapshot = core.currentRecord();
        if (snapshot == null) return Collections.unmodifiableMap(results);
        final Entry data = snapshot.getEntry();
        if (!(data instanceof MessageParser)) return Collections.unmodifiableMap(results);
        final MessageParser earlyTesting = (MessageParser) data;
        for (final AbVariant variant : earlyTesting.getVariants()) {
            final Map<String, Object> variantData = new HashMap<String, Object>();
            variantData.put(STRINGS[3], variant.getVariantId());
            variantData.put(STRINGS[1], variant.getVariantName());
            variantData.put(STRINGS[0], variant.getTestId());
            variantData.put(STRINGS[2], variant.getTestName());
            results.put(variant.getVariantId(), Collections.unmodifiableMap(variantData));
        }
        return Collections.unmodifiableMap(results);
    }

    public synchronized void setUserId(String newUserId) {
        // Equal ids, including both null, change nothing. A real change updates the event store
        // and core, then refreshes every attribute type that can depend on the user.
        if (!Utils.equalsNullSafe(this.userId, newUserId)) {
            this.userId = newUserId;
            eventStore.setUserId(newUserId);
            core.setGroupName(newUserId);
            // refreshAttributeTypes checks shutdown, so after shutdown the id is updated but no
            // refresh runs.
            refreshAttributeTypes(Arrays.asList(AttributeType.VARIANT, AttributeType.USER, AttributeType.APPLICATION, AttributeType.DEVICE, AttributeType.CUSTOM, AttributeType.PROFILE, AttributeType.SESSION));
        }
    }

    public String getUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setRunListener(Apptimize.OnExperimentRunListener listener) {
        // Assigned without the lock; runVariantPass reads it under the lock when a callback fires.
        this.runListener = listener;
    }

     public void addProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        this.processedListeners.add(listener);
    }

    public void removeProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
       this.processedListeners.remove(listener);
   }

   /**
    * Touched only by changeSuspendCount on the event router thread.
    */
   private int suspendCount = 0;

   /**
    * Volatile so the unsynchronized methods see shutdown() without taking the lock.
    */
   volatile boolean shutdown = false;
    final synchronized Set<Long> getExperimentIds() {
        // Returns the core's current set of experiment ids, which applyRefresh and the enrollment
        // paths check for membership.
        return core.getIds();
    }

    public synchronized ConfigStore getVariantCache() {
        return variantCache;
    }

    public synchronized ExperimentSnapshot getActiveSnapshot() {
        return core.getSnapshot();
    }

    public synchronized Map<String, Object> getSessionAttributes() {
        // Read-only view, so callers cannot modify the store's session attributes through it.
        return Collections.unmodifiableMap(attributeStore.getSessionAttributes());
    }

    public synchronized Map<String, Object> getAllAttributes() {
        return attributeStore.getAllAttributes();
    }

    public synchronized Map<String,Object> getAttributes(SelectionScheme selectionSchemeEnum) {
        return attributeStore.getAttributes(selectionSchemeEnum);
    }

    /**
     * Static variant of getAttributesOfType for callers that hold an AttributeStore but no
     * manager.
     */
    public static Map<String, Object> getAttributesFor(AttributeStore attributeStore, AttributeType forType) {
        return attributeStore.getAttributesOfType(forType);
    }

    public synchronized Map<String,Object> getAttributesOfType(AttributeType forType) {
        return attributeStore.getAttributesOfType(forType);
    }

    public synchronized Map<String, Boolean> getFeatureFlags() {
        // Read-only view of the feature flag values from the tracker.
        return Collections.unmodifiableMap(featureFlags.getAttributes());
    }

    public synchronized Map<String, Set<String>> getValueSets() {
        return Collections.unmodifiableMap(sdkConfig.getValueSets());
    }

    public synchronized List<Map<String,Object>> getSessionRecords() {
        return Collections.unmodifiableList(sessionData.getEntries());
    }
}
