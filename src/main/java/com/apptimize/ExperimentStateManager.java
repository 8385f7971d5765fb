/*
 * Holds the experiment record currently in effect and turns incoming experiment maps into a
 * snapshot of resolved values, matching experiment ids, filter keys and code blocks. New maps
 * arrive through enqueueEvent or enqueueRecord. These either just store the record or run
 * processing inside start and finish listener notifications, ending in processRecord, which wires
 * processing chains onto the message, stores the snapshot and notifies callbacks. The stateHolder
 * field points at either baseState or overrideState: commitRecord and applyMap switch to the
 * override, and revertToDefault switches back. A RemoteMethod bridge exposes restoreSnapshot,
 * requestSync and applyMap, and each outgoing bridge call carries the now() checksum.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;

/**
 * Manages and stores experiment state information, coordinating the retrieval
 * of new information and the notification of changes to that state.
 */
public class ExperimentStateManager implements Ticker {
    /**
     * Assigned only at the very end of the static initializer, to the class's simple name, after
     * every slot of strings has been filled.
     */
    static final String LOG_TAG;
    /**
     * Each listener notification run is given ListenerList.copyOf(items) rather than this list
     * itself.
     */
    private final List<RefreshListener> items;
    /**
     * Fixed to the stateHolder passed to the constructor; isOverride compares stateHolder against
     * this reference.
     */
    private final StateHolder baseState;
    /**
     * Built in the constructor from overrideStore; if it already holds a record, the manager
     * starts in the forced state.
     */
    private final StateHolder overrideState;
    private final ExperimentManager manager;
    private final AttributeTracker tracker;
    private final StrategyStore store;
    private final String itemName;
    private final String sourceId;
    /**
     * Assigned only inside the constructor's try block, which is why it is not final.
     */
    private RemoteMethod bridge;
    private final AgentConfig config;
    private StateStore cache;
    private SessionInfo sessionInfo;
    /**
     * Counts onStateChanged calls while the forced state is active; commitRecord resets it to 0.
     */
    private int callCount = 0;

    /**
     * Always refers to either baseState or overrideState, never to a third holder; all record
     * reads and writes go through it.
     */
    StateHolder stateHolder;
    private String groupName;
    /**
     * Null until setSnapshot, restoreSnapshot or processRefresh's cache load assigns it; now() and
     * getIds treat null as empty sets.
     */
    private ExperimentSnapshot snapshot;

    public ExperimentStateManager(StateHolder stateHolder,
                                  StateStore cache,
                                  StateStore overrideStore,
                                  List<RefreshListener> items,
                                  ExperimentManager manager,
                                  StrategyStore store,
                                  AttributeTracker tracker,
                                  String itemName,
                                  String groupName,
                                  String sourceId,
                                  AgentConfig config,
                                  SessionInfo sessionInfo) {
        this.stateHolder = stateHolder;
        baseState = stateHolder;
        this.cache = cache;
        this.items = items;
        this.manager = manager;
        this.store = store;
        this.tracker = tracker;
        this.itemName = itemName;
        this.sourceId = sourceId;
        this.config = config;
        this.sessionInfo = sessionInfo;
        setGroupName(groupName);
        ApptimizeLog.info(LOG_TAG, strings[10]);
        overrideState = new StateHolder(overrideStore, config, true);
        // A persisted forced state takes precedence over the base state
        if (overrideState.getRecord() != null) {
            this.stateHolder = overrideState;
            overrideState.flush();
        }
        try {
            // getDeclaredMethod needs the exact parameter types, so these lists must match the
            // private methods' signatures. restoreSnapshot takes four Maps, two Sets and a List.
            // Any change there must be mirrored here or NoSuchMethodException is thrown.
            bridge = new RemoteMethodBuilder(this)
                    .bind(strings[13],
                            ExperimentStateManager.class
                            .getDeclaredMethod("restoreSnapshot", Map.class, Map.class, Map.class, Map.class, Set.class, Set.class,
                            List.class)).bind(strings[11], ExperimentStateManager.class.getDeclaredMethod("requestSync"))
                    .bind(strings[14], ExperimentStateManager.class.getDeclaredMethod("applyMap", Map.class))
                    .build(config.getOptions());
        } catch (NoSuchMethodException e) {
            // On failure the error is logged and bridge keeps its default value; construction
            // still completes.
            ApptimizeLog.errorAlways(LOG_TAG, strings[12], e);
        }
        setGroupName(groupName);
    }

    /**
     * Wires a ParamLookupTask chain onto the message and runs it. The stages apply in addStage
     * order: subject decisions, experiment id filter, bucket range filter, eligibility filter,
     * variant identity. Results fan out to three sinks. The stages also hold references to one
     * another through fields. All of this wiring must be complete before message.accept runs.
     */
    private static void attachProcessors(MessageParser message,
            Map<Long, TrackedMetric> accumulateState,
            Map<Long, TrackedMetric> shareValue,
            Map<String, ExperimentValue> resolvedParams,
            Set<Long> matchingExperiments,
            Map<String, Long> lastShown,
            List<Flags> codeBlocks,
            RefreshStrategy strategy,
            Set<Long> forcedIds,
            ConfigSnapshot config,
            String applicationKey,
            String versionName,
            AgentConfig agentConfig) {

        // Writes into the caller's collections. processRecord passes refresh's metricsById as
        // accumulateState and its own allData as shareValue, then reads allData afterwards to find
        // suppressed metrics.
        ResultCollector resultSink = new ResultCollector(accumulateState, shareValue, matchingExperiments, resolvedParams, lastShown, codeBlocks, agentConfig);
        // Created with null; its converter and filters are supplied through fields below.
        AssignmentSink assignmentSink = new AssignmentSink(null);
        StrategyRecorder strategyRecorder = new StrategyRecorder(strategy);
        // The nested pairs deliver each result to assignmentSink, resultSink and strategyRecorder.
        SinkPair sinks = new SinkPair(assignmentSink, new SinkPair(resultSink, strategyRecorder));
        SubjectDecisionConverter txDecisionConverter = new SubjectDecisionConverter(config);
        BucketRangeFilter bucketRangeFilter = new BucketRangeFilter();
        EligibilityFilter eligibilityFilter = new EligibilityFilter();
        ExperimentIdFilter experimentSelectionFilter = new ExperimentIdFilter(forcedIds);
        VariantIdentityConverter aeConverter = new VariantIdentityConverter();
        // processRecord passes itemName and groupName as applicationKey and versionName.
        ParamLookupTask rolloutProcessor = new ParamLookupTask(applicationKey, versionName, sinks);
        rolloutProcessor.addStage(txDecisionConverter);
        rolloutProcessor.addStage(experimentSelectionFilter);
        rolloutProcessor.addStage(bucketRangeFilter);
        rolloutProcessor.addStage(eligibilityFilter);
        rolloutProcessor.addStage(aeConverter);
        // Back-references let the eligibility filter, the sinks and the recorder consult the same
        // stage instances that run in the chain, rather than separate copies.
        eligibilityFilter.bucketRangeFilter = bucketRangeFilter;
        eligibilityFilter.conditionConverter = txDecisionConverter;
        eligibilityFilter.idFilter = experimentSelectionFilter;
        bucketRangeFilter.lookupTask = rolloutProcessor;
        assignmentSink.conditionConverter = txDecisionConverter;
        assignmentSink.idFilter = experimentSelectionFilter;
        assignmentSink.eligibilityFilter = eligibilityFilter;
        strategyRecorder.eligibilityFilter = eligibilityFilter;
        resultSink.identityConverter = aeConverter;
        resultSink.eligibilityFilter = eligibilityFilter;
        // Accept runs only after every stage and sink field above is set.
        message.accept(rolloutProcessor);
    }

    /**
     * Builds a shorter chain that gathers shown values. It runs subject decisions first and then
     * the variant filter, and the collector writes into params, lastShown and codeBlocks.
     * processRecord calls it only when no ids are forced.
     */
    private static void attachConverter(MessageParser message,
            Map<String, ExperimentValue> params,
            Map<String, Long> lastShown,
            List<Flags> codeBlocks,
            ConfigSnapshot config,
            AgentConfig agentConfig) {
        VariableStateCollector variableState = new VariableStateCollector(params, lastShown, codeBlocks, agentConfig);
        VariantFilter eligibilityFilter = new VariantFilter();
        variableState.variantFilter = eligibilityFilter;
        SubjectDecisionConverter txDecisionConverter = new SubjectDecisionConverter(config);
        variableState.conditionConverter = txDecisionConverter;
        message.accept(new ExperimentTask(variableState).addStage(txDecisionConverter).addStage(eligibilityFilter));
    }

    /**
     * Turns each ExperimentValue into a JSON-derived map under the same key, for sending over the
     * bridge. Any JSONException from one entry propagates and aborts the whole conversion.
     */
    private static Map<String, Map<Object, Object>> extractSnapshots(Map<String, ExperimentValue> experiments) throws JSONException {
        Map<String, Map<Object, Object>> snapshots = new HashMap<String, Map<Object, Object>>();

        for (Map.Entry<String, ExperimentValue> entry : experiments.entrySet()) {
            snapshots.put(entry.getKey(), JsonUtils.toMap(entry.getValue().toJson()));
        }
        return snapshots;
    }

    /**
     * Inverse of extractSnapshots: parses each map with BaseAction.fromJson and casts the result.
     * If a parsed action is not an ExperimentValue, the ClassCastException is rethrown as
     * JSONException, so restoreSnapshot's parse handler covers it. The first bad entry aborts the
     * whole map.
     */
    private Map<String, ExperimentValue> buildExperimentValues(Map<String, Map<Object, Object>> experiments) throws JSONException {
        Map<String, ExperimentValue> result = new HashMap<String, ExperimentValue>();

        for (Map.Entry<String, Map<Object, Object>> entry : experiments.entrySet()) {
            try {
                ExperimentValue value = (ExperimentValue) BaseAction.fromJson(JsonUtils.convert(entry.getValue()), config);
                result.put(entry.getKey(), value);
            } catch (ClassCastException e) {
                throw new JSONException(e.getMessage());
            }
        }
        return result;
    }

    /**
     * Bridge target bound in the constructor; its parameters follow the order setSnapshot sends.
     * If parsing fails, the error is logged and reported and the previous snapshot stays in place.
     * Unlike setSnapshot, it makes no bridge call of its own.
     */
    private synchronized void restoreSnapshot(Map<Object, Object> record,
                                     Map<String, Map<Object, Object>> params,
                                     Map<String, Map<Object, Object>> shownParams,
                                     Map<String, Long> lastShown,
                                     Set<Long> experimentIds,
                                     Set<String> filterKeys,
                                     List<Object> codeBlocks) {
        try {
            // Record.fromJson can throw ApiException as well as JSONException; both are caught
            // below.
            Record setRecord = Record.fromJson(JsonUtils.convert(record), config);
            snapshot = new ExperimentSnapshot(setRecord,
                                     buildExperimentValues(params),
                                     buildExperimentValues(shownParams),
                                     lastShown,
                                     experimentIds,
                                     filterKeys,
                                     Flags.parseAll(JsonUtils.convert(codeBlocks)));
        } catch (JSONException e) {
            ApptimizeLog.warningAlways(LOG_TAG, strings[8], e);
            config.getErrorReporter().report(ErrorCode.PARSE_ERROR, e);
        } catch (ApiException e) {
            ApptimizeLog.warningAlways(LOG_TAG, strings[7], e);
            config.getErrorReporter().report(ErrorCode.PARSE_ERROR, e);
        }
    }

    /**
     * Replaces the snapshot locally and then publishes it over the bridge. The snapshot is
     * assigned first, so the now() argument already reflects the new ids and filter keys. If
     * serialization fails, the local snapshot is still updated but nothing is sent.
     */
    private synchronized void setSnapshot(Record setRecord,
                                     Map<String, ExperimentValue> params,
                                     Map<String, ExperimentValue> shownValues,
                                     Map<String, Long> lastShown,
                                     Set<Long> experimentIds,
                                     Set<String> filterKeys,
                                     List<Flags> codeBlocks) {
        snapshot = new ExperimentSnapshot(setRecord, params, shownValues, lastShown, experimentIds, filterKeys, codeBlocks);

        try {
            // The argument order after the checksum (record, params, shown values, lastShown, ids,
            // filter keys, code blocks) matches restoreSnapshot's parameter list.
            bridge.call(strings[5], now(),
                     JsonUtils.toMap(setRecord.toJson()),
                     extractSnapshots(params),
                     extractSnapshots(shownValues),
                     lastShown,
                     experimentIds,
                     filterKeys,
                     JsonUtils.convert(Flags.serializeAll(codeBlocks)));
        } catch (JSONException e) {
            ApptimizeLog.warningAlways(LOG_TAG, strings[6], e);
            config.getErrorReporter().report(ErrorCode.PARSE_ERROR, e);
        }
    }

    /**
     * CopyOnWriteArrayList lets callbacks be added while the list is being iterated without
     * ConcurrentModificationException.
     */
    List<ExperimentCallback> callbacks = new CopyOnWriteArrayList<ExperimentCallback>();

    /**
     * Computes a checksum over the experiment ids and filter keys of the current snapshot.
     */
    @Override
    public synchronized long now() {
        // Feeds two longs into Adler32, first the checksum of the ids and then that of the filter
        // keys. Swapping the order changes the result. With no snapshot, both checksums are taken
        // over empty sets, so the value is the same for every empty state.
        Adler32 result = new Adler32();
        Set<Long> experimentIds = new HashSet<Long>();
        Set<String> appliedConditions = new HashSet<String>();

        if (snapshot != null) {
            experimentIds = snapshot.getExperimentIds();
            appliedConditions = snapshot.getFilterKeys();
        }
        CryptoUtils.updateWithLong(result, CryptoUtils.checksum(experimentIds));
        CryptoUtils.updateWithLong(result, CryptoUtils.checksum(appliedConditions));
        return result.getValue();
    }

    /**
     * The Ticker lifecycle methods have empty bodies; nothing here starts, stops or resets work.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void reset() {
    }

    /**
     * Stores a newly received experiment map.
     *
     * While a forced state is active the record only replaces the base state.
     */
    public synchronized void enqueueEvent(MessageParser action,
                                   String data,
                                   String recording,
                                   MetricsState refresh,
                                   Set<Long> forcedIds,
                                   ConfigSnapshot configSnapshot) {
        // Outside the forced state the map goes through normal processing. Inside it, the stored
        // base record is what revertToDefault later replays.
        if (!isOverride()) {
            enqueueRecord(action, data, recording, false, refresh, forcedIds, configSnapshot);
        } else {
            // The record gets the current wall-clock time and the same fields enqueueRecord uses,
            // but it is not processed and no listener is notified.
            Record baseRecord = new Record(sourceId, data, recording, config.getClock().wallClockMillis(), action, forcedIds, Utils.getSdkName());

            baseState.setRecord(baseRecord);
        }
    }

    /**
     * Re-evaluates the currently held record and runs {@code onEmpty} when done.
     */
    public synchronized void processRefresh(MetricsState refresh,
                                     Set<Long> forcedIds,
                                     ConfigSnapshot configSnapshot,
                                     Runnable onEmpty) {
        // Reads whichever holder is current, so in the forced state the override record is
        // re-evaluated.
        Record findCurrent = stateHolder.getRecord();

        if (findCurrent != null) {
            Entry dataObject = findCurrent.getEntry();

            // Only MessageParser entries are reprocessed; any other entry kind reloads the
            // snapshot from the cache instead. Both paths run inside finish notifications.
            if (dataObject instanceof MessageParser) {
                runFinish(dataObject, new ApplyRefreshTask(this, dataObject, refresh, findCurrent, forcedIds, configSnapshot, onEmpty));
            } else {
                // Replaces the snapshot from the cache without a bridge call or callback
                // notification.
                snapshot = SnapshotLoader.load(cache.read(), config);
                runFinish(dataObject, new CompletionRunnable(this, onEmpty));
            }
        } else {
            // Without a record, onEmpty runs directly on this thread and no listener is notified.
            ApptimizeLog.debugAlways(LOG_TAG, strings[4]);
            onEmpty.run();
        }
    }

    synchronized void applyIfNewer(Entry findCurrent,
                                           MetricsState refresh,
                                           Record cachedRecord,
                                           Set<Long> forcedIds,
                                           ConfigSnapshot configSnapshot) {
        Record prevRecord = currentRecord();

        // Compares against the record held at call time, which may differ from the one held when
        // the work was scheduled. Equal versions are processed: with held version 5, incoming 5
        // runs and incoming 4 is skipped. The cast requires findCurrent to be a MessageParser.
        if (prevRecord == null || findCurrent.getVersion() >= prevRecord.getEntry().getVersion()) {
            processRecord((MessageParser) findCurrent, refresh, cachedRecord, forcedIds, configSnapshot);
        }
    }

    /**
     * Sets the current group name
     *
     * @param groupName - A {@link String} for the name of the current group
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    private static Runnable wrapStart(Entry action,
                                       ListenerList<RefreshListener> listeners,
                                       Runnable runOnEmpty) {
        // StartNotifier receives the listeners, the task and the entry; the caller runs it.
        return new StartNotifier(listeners, runOnEmpty, action);
    }

    static Runnable wrapFinish(Entry action,
                                       ListenerList<RefreshListener> listeners,
                                       Runnable runOnEmpty) {
        // Package-visible counterpart of wrapStart, built around FinishNotifier.
        return new FinishNotifier(listeners, runOnEmpty, action);
    }

    private void runStart(Entry action, Runnable runOnEmpty) {
        // run() is called directly, so the notifier and its task run on the calling thread. When
        // called from enqueueRecord, that thread still holds this object's monitor.
        wrapStart(action, ListenerList.copyOf(items), runOnEmpty).run();
    }

    private void runFinish(Entry action, Runnable runOnEmpty) {
        wrapFinish(action, ListenerList.copyOf(items), runOnEmpty).run();
    }

    void onStateChanged() {
        // Does nothing when options are disabled or when the base state is current.
        if (!config.getOptions().isEnabled() || !isOverride()) {
            return;
        }

        // After commitRecord resets the counter, the first call flushes the override holder and
        // the second reverts to the base state. After the revert, isOverride is false, so later
        // calls return early until the next commitRecord.
        if (++callCount == 2) {
            revertToDefault();
        } else if (callCount == 1) {
            stateHolder.flush();
        }
    }

    /**
     * Enters the forced state with the given experiment map
     *
     * @param action - The {@link MessageParser} holding the forced experiment map
     */
    public void commitRecord(MessageParser action) {
        // The monitor is held only while switching holders; the replay and the bridge call below
        // run outside it.
        synchronized (this) {
            callCount = 0;
            ApptimizeLog.info(LOG_TAG, strings[3]);
            stateHolder = overrideState;
            // Flushes and then clears the override holder on entering the forced state, before any
            // override record is stored.
            stateHolder.flush();
            stateHolder.clear();
        }

        // Sends the forced map with empty data, a null recording and true as the last flag.
        manager.recordEventAsync(action, "", null, true);
        try {
            bridge.call(strings[1], now(), JsonUtils.toMap(action.toJson()));
        } catch (JSONException e) {
            ApptimizeLog.warningAlways(LOG_TAG, strings[2], e);
            config.getErrorReporter().report(ErrorCode.PARSE_ERROR, e);
        }
    }

    /**
     * Reverts back to the {@link #baseState} from {@link #overrideState}
     */
    public void revertToDefault() {
        Record last;
        Entry current;
        // The last base record and its entry are captured under the lock, so the replay below uses
        // a consistent pair even if the holder changes afterwards.
        synchronized (this) {
            stateHolder.flush();
            stateHolder = baseState;
            last = stateHolder.getRecord();
            if (last != null) {
                current = last.getEntry();
            } else {
                current = null;
            }
        }

        // Only a MessageParser entry is replayed; with no base record, or another entry kind, the
        // switch happens without reprocessing.
        if (current instanceof MessageParser) {
            // last is non-null here because current can only be a MessageParser when last was
            // non-null.
            manager.recordEventAsync((MessageParser) current, last.getData(), last.getRecording(), true);
        }

        // Wrapping null in a one-element array makes the varargs call receive a single null
        // argument, not a null argument array.
        bridge.call(strings[9], now(), new Object[] { null });
    }

    /**
     * Converts {@link Map} data into a {@link MessageParser} to be applied to {@link #overrideState};
     * a {@code null} map reverts to the base state
     *
     * @param actionParams  - A {@link Map} representing the forced state data
     */
    public void applyMap(Map<Object, Object> actionParams) {
        if (actionParams == null) {
            revertToDefault();
            return;
        }

        MessageParser clientMessage = null;
        try {
            // If parsing fails, the error is logged and reported, clientMessage stays null and the
            // current state is left unchanged.
            clientMessage = MessageParser.fromJson(JsonUtils.convert(actionParams), config);
        } catch (JSONException e) {
            ApptimizeLog.warningAlways(LOG_TAG, strings[0], e);
            config.getErrorReporter().report(ErrorCode.PARSE_ERROR, e);
        }

        if (clientMessage != null) {
            commitRecord(clientMessage);
        }
    }

    /**
     * Stores the record in the current state holder, or processes it when it
     * differs from the held record or {@code ignoreRollout} is set.
     */
    synchronized void enqueueRecord(MessageParser action,
                             String data,
                             String recording,
                             boolean ignoreRollout,
                             final MetricsState refresh,
                             Set<Long> forcedIds,
                             ConfigSnapshot configSnapshot) {
        // The held record is read before the new one is built, so the comparison below sees the
        // previous state.
        Record startRecord = stateHolder.getRecord();
        Record baseRecord = new Record(sourceId, data, recording, config.getClock().wallClockMillis(), action, forcedIds, Utils.getSdkName());

        // When nothing relevant changed, the new record still overwrites the held one, but there
        // is no processing and no listener notification.
        if (!ignoreRollout && !shouldReplace(startRecord, baseRecord)) {
            stateHolder.setRecord(baseRecord);
            return;
        }
        int generation = action.getVersion();
        // The task carries the action's version and the new record and runs inside start
        // notifications on this thread.
        runStart(action, new EnqueuedRefreshTask(this, generation, baseRecord, action, refresh, forcedIds, configSnapshot));
    }

    private static boolean shouldReplace(Record startRecord, Record baseRecord) {
        // Any one condition is enough to process: no held record, a higher version, a held entry
        // that is not a MessageParser, different data or a different key. Example: held v3 and new
        // v3 with equal data and key give false, so the record is only stored. New v2 with
        // different data gives true, so a lower version is still processed.
        return startRecord == null ||
                   baseRecord.getEntry().getVersion() > startRecord.getEntry().getVersion() ||
                   !(startRecord.getEntry() instanceof MessageParser) ||
                   !baseRecord.getData().equals(startRecord.getData()) ||
                   !baseRecord.getKey().equals(startRecord.getKey());
    }

    synchronized void processRecord(MessageParser clientMessage,
                                       MetricsState refresh,
                                       Record baseRecord,
                                       Set<Long> forcedIds,
                                       ConfigSnapshot configSnapshot) {

        // Starts as a copy of the refresh's metric list; the loop near the end appends metrics
        // that the chain did not reproduce.
        List<TrackedMetric> suppressed = new ArrayList<TrackedMetric>(refresh.getMetricsList());
        Map<Long, TrackedMetric> metadata = refresh.getMetricsById();


        // The tracker must be updated before the config is rebuilt, because withFlags reads
        // tracker.getAttributes().
        tracker.update(clientMessage.getAttributes(), configSnapshot);


        // The parameter is rebound, so every later evaluation uses the config that includes
        // attributes, group value and message version.
        configSnapshot = configSnapshot.withFlags(tracker.getAttributes()).withGroups(sessionInfo.getValue()).withVersion(clientMessage.getVersion());

        Map<String, ExperimentValue> accumulatedResult = new HashMap<String, ExperimentValue>();
        Map<String, ExperimentValue> shownValues = new HashMap<String, ExperimentValue>();
        Map<String, Long> lastShown = new HashMap<String, Long>();
        Map<Long, TrackedMetric> allData = new HashMap<Long, TrackedMetric>();
        Set<Long> experimentIds = new HashSet<Long>();
        Set<String> matchingConditions = new HashSet<String>();
        List<Flags> codeBlocks = new ArrayList<Flags>();
        RefreshStrategy strategy = RefreshStrategy.create();


        // Computed once for the code-block loop; a null condition list counts as passing and any
        // null result counts as failing.
        boolean conditionsFailed = !allTrue(clientMessage.getConditions(), configSnapshot);
        if (forcedIds.isEmpty()) {
            // Shown values are gathered only when no ids are forced; otherwise shownValues stays
            // empty.
            attachConverter(clientMessage, shownValues, lastShown, codeBlocks, configSnapshot, config);
        }


        // Filter keys come from a separate pass over the message, independent of the processor
        // chain below.
        matchingConditions = buildFilterSet(clientMessage, forcedIds, configSnapshot);
        attachProcessors(clientMessage,
                         metadata,
                         allData,
                         accumulatedResult,
                         experimentIds,
                         lastShown,
                         codeBlocks,
                         strategy,
                         forcedIds,
                         configSnapshot,
                         itemName,
                         groupName,
                         config);

        for (CodeBlockRule clause : clientMessage.getCodeBlockRules()) {
            // A rule's block is added if any anyOf condition is true, or if the message's
            // conditions passed and every allOf condition is true. Example: anyOf [false, true]
            // adds the block even when conditionsFailed is set. An allOf condition that evaluates
            // to null excludes the block.
            if (anyTrue(clause.getAnyOf(), configSnapshot) || !conditionsFailed && allTrue(clause.getAllOf(), configSnapshot)) {
                codeBlocks.add(clause.getCodeBlock());
            }
        }



        // Metrics known before the refresh but absent from allData become suppressed. Example:
        // metadata ids {1,2,3} and allData {1,3} append metric 2.
        for (Map.Entry<Long, TrackedMetric> entry : metadata.entrySet()) {
            if (!allData.containsKey(entry.getKey())) {
                suppressed.add(entry.getValue());
            }
        }

        // The order is: store the strategy, then set and publish the snapshot, then notify
        // callbacks. This way listeners and the checksum see the new snapshot.
        store.update(strategy.build());
        setSnapshot(baseRecord, accumulatedResult, shownValues, lastShown, experimentIds, matchingConditions, codeBlocks);
        // -1L is passed as the third MetricsState value for every processed record.
        notifyResult(new MetricsState(allData, suppressed, -1L));
        ApptimizeLog.verboseAlways(LOG_TAG, strings[15] + matchingConditions);
        ApptimizeLog.infoAlways(LOG_TAG, strings[16]);
    }

    /**
     * A null result counts as false, and an empty list gives false.
     */
    private static boolean anyTrue(List<FilterCondition> conditions, ConfigSnapshot configSnapshot) {
        for (FilterCondition condition : conditions) {
            Boolean result = condition.evaluate(configSnapshot);

            if (result != null && result.booleanValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null list or an empty list gives true; the first false or null result gives false.
     */
    private static boolean allTrue(List<FilterCondition> conditions, ConfigSnapshot configSnapshot) {
        if (conditions == null) {
            return true;
        }

        for (FilterCondition condition : conditions) {
            Boolean result = condition.evaluate(configSnapshot);

            if (result == null || !result.booleanValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs its own ExperimentTask with the id filter before the subject decision converter, which
     * is the reverse of attachProcessors' first two stages. It returns the keys the collector
     * gathered.
     */
    private static Set<String> buildFilterSet(MessageParser clientMessage,
                                              Set<Long> forcedIds,
                                              ConfigSnapshot configSnapshot) {
        FilterKeyCollector blocking = new FilterKeyCollector();
        ExperimentIdFilter idFilter = new ExperimentIdFilter(forcedIds);
        blocking.idFilter = idFilter;
        SubjectDecisionConverter converter = new SubjectDecisionConverter(configSnapshot);
        blocking.conditionConverter = converter;
        ExperimentTask dataSets = new ExperimentTask(blocking);

        dataSets.addStage(idFilter);
        dataSets.addStage(converter);
        clientMessage.accept(dataSets);
        return blocking.filterKeys;
    }

    /**
     * Register a listener to be notified of experiment refreshes
     */
    public synchronized void addCallback(ExperimentCallback listener) {
        callbacks.add(listener);
    }

    /**
     * Hands the refresh result to the listeners on the notification pool
     */
    private synchronized void notifyResult(MetricsState refresh) {
        // Callbacks are notified later on the shared pool. The bridge call runs immediately on
        // this thread, while the monitor is held.
        ThreadPools.threadPool.execute(new NotifyResultsTask(this, refresh));
        bridge.call(strings[17], now());
    }

    private synchronized void requestSync() {
        // The sync runs on the shared pool, so a bridge caller of requestSync does not wait for
        // it.
        ThreadPools.threadPool.execute(new SyncTask(manager));
    }

    /**
     * Determines whether we are in a forced state
     *
     * @return  {@code true} if the forced state is active
     */
    final synchronized boolean isOverride() {
        // Compares references, not contents: a base holder and an override holder with equal
        // records still count as different.
        return stateHolder != baseState;
    }

    /**
     * Retrieves the most recent stored {@link Record}
     *
     * @return  A {@link Record} representing the retrieved information
     */
    public synchronized Record currentRecord() {
        return stateHolder.getRecord();
    }

    /**
     * Returns the experiment ids of the current snapshot
     *
     * @return  A {@link Set} of {@link Long} IDs, empty if there is no snapshot
     */
    public synchronized Set<Long> getIds() {
        if (snapshot != null) {
            return snapshot.getExperimentIds();
        }
        // With no snapshot, the empty set comes from Collections.emptySet, which cannot be
        // modified.
        return Collections.emptySet();
    }

    /**
     * Accesses the current snapshot of experiment data.
     *
     * @return {@link ExperimentSnapshot} object containing the most recently processed experiments and rollouts.
     */
    public synchronized ExperimentSnapshot getSnapshot() {
        return snapshot;
    }

    /**
     * Indexed 0 to 17 by the log calls and bridge keys above; filled once by the static
     * initializer below.
     */
    private static final String[] strings;
    static {
        // Each pass of the outer loop transforms the current input into a String and stores it at
        // target[slot]. The switch on the previous state then moves to the next slot. Slot 0 is
        // filled by the default branch on the first pass, when state is -1, and then slots 1
        // through 17. After case 16 the array is published.
        String[] decoded = new String[18];
        String[] target = decoded;
        int slot = 0;
        String input = "";
        int state = -1;
        outer:
        while (true) {
            int prevState = state;
            char[] chars = input.toCharArray();
            int length = chars.length;
            int pos = 0;
            int len = length;
            char[] buffer = chars;
            // A length of exactly 1 goes straight into the character loop; any other length first
            // passes the bounds check below.
            int mode = length == 1 ? 0 : 1;
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int idx = pos;
                    while (true) {
                        char ch = work[idx];
                        int key;
                        // Each character is XORed with one of five keys chosen by its position
                        // modulo 5, so the key pattern repeats every five characters.
                        switch (pos % 5) {
                        case 0:key = 81;
                            break;
                        case 1:key = 110;
                            break;
                        case 2:key = 87;
                            break;
                        case 3:key = 67;
                            break;
                        default:key = 58;
                            break;
                        }
                        work[idx] = (char)(ch ^ key);
                        pos++;
                        if ((len = len) != 0)break;
                        work = buffer;
                        idx = len;
                    }
                    mode = 1;
                    continue;
                }
                // Transformation continues while characters remain; when pos reaches len, the
                // buffer becomes the finished string.
                if ((len = len) > pos) {
                    mode = 0;
                    continue;
                }
                // Interning makes equal texts share one instance.
                String text = new String(buffer).intern();
                int idx = len;
                // Example of the state progression: the first pass has prevState -1 and writes
                // slot 0, then sets state 0. The next pass has prevState 0 and writes slot 1, and
                // so on. The eighteenth pass has prevState 16 and writes slot 17.
                switch (prevState) {
                case 0:
                    target[slot] = text;
                    target = decoded;
                    slot = 2;
                    input = "";
                    state = 1;
                    continue outer;
                case 1:
                    target[slot] = text;
                    target = decoded;
                    slot = 3;
                    input = "";
                    state = 2;
                    continue outer;
                case 2:
                    target[slot] = text;
                    target = decoded;
                    slot = 4;
                    input = "";
                    state = 3;
                    continue outer;
                case 3:
                    target[slot] = text;
                    target = decoded;
                    slot = 5;
                    input = "";
                    state = 4;
                    continue outer;
                case 4:
                    target[slot] = text;
                    target = decoded;
                    slot = 6;
                    input = "";
                    state = 5;
                    continue outer;
                case 5:
                    target[slot] = text;
                    target = decoded;
                    slot = 7;
                    input = "";
                    state = 6;
                    continue outer;
                case 6:
                    target[slot] = text;
                    target = decoded;
                    slot = 8;
                    input = "";
                    state = 7;
                    continue outer;
                case 7:
                    target[slot] = text;
                    target = decoded;
                    slot = 9;
                    input = "";
                    state = 8;
                    continue outer;
                case 8:
                    target[slot] = text;
                    target = decoded;
                    slot = 10;
                    input = "";
                    state = 9;
                    continue outer;
                case 9:
                    target[slot] = text;
                    target = decoded;
                    slot = 11;
                    input = "";
                    state = 10;
                    continue outer;
                case 10:
                    target[slot] = text;
                    target = decoded;
                    slot = 12;
                    input = "";
                    state = 11;
                    continue outer;
                case 11:
                    target[slot] = text;
                    target = decoded;
                    slot = 13;
                    input = "";
                    state = 12;
                    continue outer;
                case 12:
                    target[slot] = text;
                    target = decoded;
                    slot = 14;
                    input = "";
                    state = 13;
                    continue outer;
                case 13:
                    target[slot] = text;
                    target = decoded;
                    slot = 15;
                    input = "";
                    state = 14;
                    continue outer;
                case 14:
                    target[slot] = text;
                    target = decoded;
                    slot = 16;
                    input = "";
                    state = 15;
                    continue outer;
                case 15:
                    target[slot] = text;
                    target = decoded;
                    slot = 17;
                    input = "";
                    state = 16;
                    continue outer;
                case 16:
                    target[slot] = text;
                    // strings and LOG_TAG are both assigned only here, so each static final field
                    // is set exactly once and only after every slot is filled.
                    strings = decoded;
                    LOG_TAG = ExperimentStateManager.class.getSimpleName();
                    break outer;
                default:
                    target[slot] = text;
                    target = decoded;
                    slot = 1;
                    input = "";
                    state = 0;
                    continue outer;
                }
            }
        }
    }
}
