/*
 * Keeps an ordered, size-limited log of events for upload, along with its bookkeeping: sequence
 * numbers, timestamps, the current id and a throttle flag. The listener callbacks only post tasks
 * to the event target's executor. The methods that read or change this state are reached from
 * those tasks, and handleEvent, processBatch, checkAttributes and buildRecord assert that they run
 * on the executor. enqueue stamps each stored event with the current id, the next sequence number
 * and a strictly increasing timestamp. After an upload, processBatch removes the sent events from
 * storage, recounts, appends a batch-sent record, retries a refused id change and commits.
 */
package com.apptimize;

import android.os.Handler;
import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

class EventRecorder implements RecorderListener {
    /**
     * Supplies the executor, the in-memory queue, the observer and the persistent state that every
     * method here works through.
     */
    final EventStore eventTarget;
    /**
     * Sequence number of the last enqueued event; the next one gets this plus one. loadState
     * restores it from the last saved record.
     */
    private long lastSequence;
    /**
     * Set once hasCapacity has enqueued its throttle event. While it is set, hasCapacity refuses
     * everything, and processBatch clears it only when nothing is left pending.
     */
    private boolean throttled;
    /**
     * Id written into every event by enqueue.
     */
    private String currentId;
    /**
     * Id asked for by the latest updateKey. It differs from currentId when that change was refused
     * for lack of capacity, and processBatch retries it.
     */
    private String pendingId;
    /**
     * Timestamp of the last enqueued event. Zero means no event yet, which suppresses gap events.
     */
    private long lastTimestamp;
    /**
     * Attributes of the previous handled event, compared by checkAttributes.
     */
    private Map<String, Object> lastAttributes;

    /**
     * Written under the lock in onCancel but read without it on the executor thread, so it is
     * volatile to make the write visible there.
     */
    private volatile boolean closed;
    /**
     * Events counted against the limit of 1000 in hasCapacity. processBatch resets it from
     * storage.
     */
    private int eventCount;
    /**
     * Non-null while a request is in progress between onStart and onFinish.
     */
    private AtomicReference<CountDownLatch> pendingLatch;
    /**
     * Created lazily by ensureHandler and reused after that.
     */
    private Handler handler;

    EventRecorder(EventStore target) {
        eventTarget = target;
        closed = false;
        lastSequence = 0;
        lastTimestamp = 0;
        eventCount = 0;
        throttled = false;
        currentId = null;
        pendingId = currentId;
        pendingLatch = new AtomicReference<>(null);
        // Posts LoadStateTask only if the executor is running. Otherwise the fields keep the zero
        // and null defaults set above.
        init();

        handler = null;
    }

    @Override
    public synchronized void onCancel() {
        // Once closed, updateKey, handleEvent and addGapEvent return without enqueueing anything.
        closed = true;
        eventTarget.eventQueue.close();
    }

    @Override
    public synchronized boolean isClosed() {
        return closed;
    }

    @Override
    public void onStart() {
        CountDownLatch value = new CountDownLatch(1);
        // Only one latch is installed at a time. A second onStart before onFinish fails the
        // compareAndSet, so its latch is dropped and no second HoldQueueTask is posted.
        if (pendingLatch.compareAndSet(null, value)) {
            eventTarget.executor.post(new HoldQueueTask(this, value));
        }
    }

    @Override
    public void onFinish() {
        // getAndSet clears the slot so a later onStart can post again. An onFinish with no prior
        // onStart finds null and does nothing.
        CountDownLatch sync = pendingLatch.getAndSet(null);
        if (sync != null) {
            sync.countDown();
        }
    }

    @Override
    public void changeId(String identity) {
        eventTarget.executor.post(new SetIdTask(this, identity));
    }

    @Override
    public void record(EventBuilder<?, ?> recordFactory, FlushMode type) {
        eventTarget.executor.post(new EventRecordTask(this, recordFactory, type));
    }

    @Override
    public void onResponse(List<JSONObject> events, HttpURLConnection connection) {
        eventTarget.executor.post(new ProcessBatchTask(this, events, connection));
    }

    private void init() {
        if (eventTarget.executor.isRunning()) {
            eventTarget.executor.post(new LoadStateTask(this));
        }
    }

    private void loadState() {
        // allowThreadDiskWrites returns the previous policy, which the outer finally restores even
        // if openState throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            SavedState state = eventTarget.openState();
            try {
                JSONObject config = state.lastRecord();
                int stateCount = state.count();
                // The state is committed after reading the last record and the count. When there
                // is no record, every field keeps its default.
                state.commit();
                if (config != null) {
                    lastSequence = EventRecord.readSequence(config);
                    lastTimestamp = EventRecord.readTimestamp(config);
                    // Copied into an unmodifiable map so later changes to the parsed attributes do
                    // not reach lastAttributes.
                    lastAttributes = Collections.unmodifiableMap(new HashMap<>(EventRecord.readAttributes(config)));
                    this.eventCount = stateCount;
                    currentId = EventRecord.readId(config);
                    pendingId = currentId;
                }
            } catch (JSONException e) {
                ApptimizeLog.errorAlways(EventStore.TAG, strings[7], e);
            } finally {
                state.close();
            }
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    private void updateKey(String key) {
        if (closed) {
            return;
        }
        // pendingId is recorded before the capacity check, so a refused change stays visible to
        // processBatch for a retry.
        pendingId = key;
        if (!Utils.equalsNullSafe(currentId, key)) {
            // Two slots are needed, one for the change event and one for the end event.
            if (hasCapacity(2)) {
                IdChangeEvent changeEvent = new IdChangeEvent();
                changeEvent.setNewId(key);
                EventStore.stampEvent(eventTarget, changeEvent);
                // Enqueued before currentId changes, so enqueue stamps the change event with the
                // old id. The end event that follows carries the new id and names the old one. For
                // example, going from A to B gives a change event with id A and new id B, then an
                // end event with id B and old id A.
                enqueue(changeEvent);
                String oldId = currentId;
                currentId = key;
                IdEndEvent closeEvent = new IdEndEvent();
                closeEvent.setOldId(oldId);
                EventStore.stampEvent(eventTarget, closeEvent);
                enqueue(closeEvent);
            }
        }
    }

    private void handleEvent(EventBuilder<?, ?> ev, FlushMode type) {
        // Must run on the executor thread, which is the only place the sequence and timestamp
        // fields are safe to change.
        eventTarget.executor.assertCurrent();

        if (closed) {
            return;
        }

        // Runs before the capacity check, so lastAttributes advances even when the event is then
        // dropped.
        checkAttributes(ev);

        // Two slots leave room for a gap event that fillGap may add ahead of this event.
        if (!hasCapacity(2)) {
            return;
        }

        // The gap event goes first so its sequence number and timestamp come before the event's
        // own.
        fillGap(ev);
        enqueue(ev);

        if (type == FlushMode.IMMEDIATE) {
            eventTarget.eventQueue.flush();
        }

        try {
            // The observer receives the event after enqueue has filled in its id, sequence and
            // timestamp.
            eventTarget.observer.onEvent(ev.build().toJson());
        } catch (JSONException e) {
            ApptimizeLog.warningAlways(EventStore.TAG, strings[6], e);
        }
    }

    private void enqueue(EventBuilder<?, ?> ev) {
        ev.setId(currentId);
        // For example, with lastSequence at 41, this event gets 42 and lastSequence becomes 42.
        ev.setSequence(lastSequence + 1);
        lastSequence = lastSequence + 1;
        updateTimestamp(ev);
        EventRecord json = ev.build();
        eventTarget.eventQueue.add(json);
        eventCount += 1;
    }

    private void checkAttributes(EventBuilder<?, ?> ev) {
        eventTarget.executor.assertCurrent();
        Map<String, Object> attributes = ev.attributes();
        // Attribute changes are expected only on ATTRIBUTES_CHANGED events; any other change is
        // reported remotely. The first event is skipped because lastAttributes is still null.
        if (lastAttributes != null && !MapUtils.sameEntries(attributes, lastAttributes) && ev.type() != EventType.ATTRIBUTES_CHANGED) {
            ApptimizeLog.errorRemote(EventStore.TAG, strings[5]);
        }
        lastAttributes = attributes;
    }

    private boolean hasCapacity(int requestedCount) {
        // With a limit of 1000, eventCount 998 plus 2 passes, while 999 plus 2 fails.
        if (!throttled && eventCount + requestedCount <= 1000) {
            return true;
        }

        if (throttled) {
            return false;
        }

        // The throttle event is enqueued without a capacity check, once per throttled period, so
        // eventCount can go one above the limit.
        ThrottleEvent throttleEvent = new ThrottleEvent();
        EventStore.stampEvent(eventTarget, throttleEvent);
        throttleEvent.setEventCount(eventCount);
        enqueue(throttleEvent);
        throttled = true;

        return false;
    }

    private void fillGap(EventBuilder<?, ?> ev) {
        // An event at least a minute after the last one is preceded by a gap event (none before the log's first event).
        long evResetTime = ev.timestamp();
        // With lastTimestamp at 100000, an event at 159999 gets no gap, while one at 160000 does.
        if (lastTimestamp == 0 || evResetTime < (lastTimestamp + 60000L)) {
            return;
        }
        addGapEvent(ev.timestamp(), ev.sessionStart());
    }

    private void updateTimestamp(EventBuilder<?, ?> ev) {
        // This keeps timestamps strictly increasing. For example, with lastTimestamp at 5000, an
        // event stamped 4990 becomes 5001.
        if (ev.timestamp() <= lastTimestamp) {
            ev.setTimestamp(lastTimestamp + 1);
            lastTimestamp++;
        } else {
            ev.setTimestamp(ev.timestamp());
            lastTimestamp = ev.timestamp();
        }
    }

    private void addGapEvent(long nextHeartbeat, long startTime) {
        if (closed) {
            return;
        }

        GapEvent gapEvent = new GapEvent();
        EventStore.stampGapEvent(eventTarget, gapEvent);
        gapEvent.setEventTime(nextHeartbeat);
        gapEvent.setEventSessionStart(startTime);
        gapEvent.setSession(this.eventTarget.session);

        // The gap runs from just after the last event up to the new event's time. lastTimestamp is
        // pulled back to one below that end. For example, a last timestamp of 100000 and a next
        // event at 200000 give a gap of 100001 to 200000 and set lastTimestamp to 199999.
        long gapStart = lastTimestamp + 1;
        lastTimestamp = nextHeartbeat - 1;
        gapEvent.setGapStart(gapStart)
                .setGapEnd(nextHeartbeat);
        enqueue(gapEvent);
    }

    public void processBatch(List<JSONObject> events, HttpURLConnection connection) {
        eventTarget.executor.assertCurrent();

        if (events.size() == 0) {
            return;
        }

        // Saved so that a failed commit can restore the throttle state.
        boolean previousThrottled = throttled;
        /* Fetch state. */
        final BatchTransaction finalState = eventTarget.openBatch();
        boolean committed = false;
        /* Merge state. */
        synchronized (eventTarget.eventQueue) {
            try {
                finalState.removeSent(events);
                // The count is what is still stored after removing the sent events, plus what is
                // still pending in memory.
                eventCount = finalState.count() + eventTarget.eventQueue.pendingCount();

                /* Reset the throttled flag once nothing is left pending. */
                if (eventCount == 0) {
                    throttled = false;
                }

                // One slot is needed for the batch-sent record.
                if (hasCapacity(1)) {
                    EventBuilder<?, ?> batchEvent = buildRecord(events, connection);
                    enqueue(batchEvent);
                }

                // Retries an id change that updateKey had to refuse earlier for lack of capacity.
                if (!Utils.equalsNullSafe(pendingId, currentId)) {
                    updateKey(pendingId);
                }

                eventTarget.eventQueue.saveTo(finalState);
                finalState.commit();
                committed = true;
            } finally {
                finalState.close();
                // onSaved runs only after a successful commit. On failure, only the throttle flag
                // is rolled back.
                if (committed) {
                    eventTarget.eventQueue.onSaved();
                } else {
                    throttled = previousThrottled;
                }

                // Recounted from storage whether or not the commit succeeded.
                eventCount = eventTarget.storedEventCount();
            }
        }
    }

    private EventBuilder<?, ?> buildRecord(List<JSONObject> events, HttpURLConnection connection) {
        eventTarget.executor.assertCurrent();

        // Each value stays at -1 when it cannot be read.
        long requestTime = -1;
        long batchStart = -1;
        long batchEnd = -1;
        try {
            // Uses the sequence numbers of the first and last events in the batch. processBatch
            // has already returned on an empty list, so both indexes exist.
            batchStart = EventRecord.readSequence(events.get(0));
            batchEnd = EventRecord.readSequence(events.get(events.size() - 1));
        } catch (JSONException e) {
            ApptimizeLog.errorAlways(EventStore.TAG, strings[2], e);
        }

        // The server time comes from a response header, parsed with a date pattern. When the
        // header is missing or cannot be parsed, requestTime stays at -1.
        String serverTime = connection.getHeaderField(strings[1]);
        if (serverTime != null) {
            try {
                DateFormat df = new SimpleDateFormat(strings[4]);
                Date date = df.parse(serverTime);
                requestTime = date.getTime();
            } catch (ParseException e) {
                ApptimizeLog.error(EventStore.TAG, strings[0] + serverTime, e);
            }
        } else {
            ApptimizeLog.info(EventStore.TAG, strings[3]);
        }

        BatchSentEvent serverEvent = new BatchSentEvent();
        EventStore.stampEvent(eventTarget, serverEvent);
        return serverEvent.setServerTime(requestTime)
                .setFirstSequence(batchStart)
                .setLastSequence(batchEnd);
    }

    private void ensureHandler() {
        // When EventStore.waitForHandler is off, nothing is started and nothing waits.
        if (!EventStore.waitForHandler) {
            return;
        }

        if (handler == null) {
            // getLooper blocks until the new thread has prepared its looper, so the Handler is
            // built on a ready looper.
            Thread thread = new LooperThread(this);
            thread.start();
            handler = new Handler(((LooperThread)thread).getLooper());
        }

        // Block until the handler thread has run the posted task.
        CountDownLatch latch = new CountDownLatch(1);
        handler.post(new HandlerSyncTask(this, latch));
        try {
            latch.await();
        } catch (InterruptedException ignore) {}
    }

    // Accessors used by the tasks this class posts.
    static void callEnsureHandler(EventRecorder recorder) {
        recorder.ensureHandler();
    }

    static void callUpdateKey(EventRecorder recorder, String key) {
        recorder.updateKey(key);
    }

    static void callHandleEvent(EventRecorder recorder, EventBuilder ev, FlushMode type) {
        recorder.handleEvent(ev, type);
    }

    static void callLoadState(EventRecorder recorder) {
        recorder.loadState();
    }

    // String constants, XOR-decoded at class load
    private static final String[] strings;
    static {
        String[] strs = new String[8];
        for (int ssi = 0; ssi < strs.length; ssi++) {
            char[] chars = "".toCharArray();
            for (int j = 0; j < chars.length; j++) {
                char c = chars[j];
                switch (j % 5) {
                    case 0: { c ^= 'O'; break; }
                    case 1: { c ^= 5; break; }
                    case 2: { c ^= '!'; break; }
                    case 3: { c ^= 3; break; }
                    default: { c ^= 'X'; }
                }
                chars[j] = c;
            }
            strs[ssi] = new String(chars).intern();
        }
        strings = strs;
    }
}
