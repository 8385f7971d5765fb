/*
 * Builds the SDK's events, stamps each with the current time, the session start and the current
 * user attributes, and passes them to an EventRecorder. Queue holds records that are not yet
 * saved. Each add schedules the DelayedRunner saver, and the saver, getPendingEvents and
 * Queue.close write pending records into the device file through a BatchTransaction. Reads go
 * through SavedState on the same file and lock. Background tasks run in post order on
 * RecorderThread, starting with restoring the attributes. shutdown cancels the recorder and the
 * saver, then quits that thread's looper.
 */
package com.apptimize;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event log of one setup: builds the events ExperimentManager records, hands them to its EventRecorder
 * (which stamps and queues them on the recorder's LooperThread) and keeps them in a file on the device until
 * the server has taken them.
 */
public class EventStore {
    static final String TAG = EventStore.class.getSimpleName();
    /**
     * The bound handed to saver.scheduleWithin on every Queue.add.
     */
    private static final long SAVE_DELAY_MS = 2000;
    /** Test hook: EventRecorder waits for its own Handler thread while the queue is held. */
    static boolean waitForHandler = false;

    private final AgentConfig agent;
    private final File file;
    private final ReentrantLock lock = new ReentrantLock();
    private final DelayedRunner saver;
    final Queue eventQueue = new Queue();
    final RecorderThread executor = new RecorderThread();
    final ErrorListener observer = event -> ApptimizeLog.verbose(TAG, event.toString());
    final long session;
    /**
     * Volatile because recordUserAttributes writes it on the caller's thread, restoreAttributes
     * writes it on the recorder thread, and stampEvent reads it on the caller's thread. Each write
     * swaps in a whole unmodifiable map, so a reader never sees a half-filled one.
     */
    private volatile Map<String, Object> attributes = Collections.emptyMap();
    private final RecorderListener recorder;

    public EventStore(Context context, AgentConfig agent) {
        this.agent = agent;
        this.file = new File(context.getDir(TAG, Context.MODE_PRIVATE), TAG + ".json");
        // Session start is the wall-clock time this store was built, and every event stamped by
        // this store carries it.
        this.session = agent.getClock().wallClockMillis();
        this.saver = agent.getSchedulerFactory().create(eventQueue::flush);
        // The restore runs later on the recorder thread. An event recorded before it runs is
        // stamped on the caller's thread with the empty attribute map.
        executor.post(this::restoreAttributes);
        this.recorder = new EventRecorder(this);
    }

    SavedState openState() {
        return new SavedState(file, lock);
    }

    BatchTransaction openBatch() {
        return new BatchTransaction(file, lock);
    }

    int storedEventCount() {
        // The state is closed in finally, whether count returns or throws.
        SavedState state = openState();
        try {
            return state.count();
        } finally {
            state.close();
        }
    }

    private void restoreAttributes() {
        SavedState state = openState();
        try {
            JSONObject last = state.lastRecord();
            // With no saved record, lastRecord is null and attributes stay empty. A malformed
            // record is logged and also leaves them unchanged.
            if (last != null) attributes = EventRecord.readAttributes(last);
        } catch (JSONException e) {
            ApptimizeLog.errorAlways(TAG, file.getName(), e);
        } finally {
            state.close();
        }
    }

    // Internal events get the time, session and attributes of the log; a gap event keeps the times it is given.
    static void stampEvent(EventStore store, EventBuilder<?, ?> event) {
        // Only the time, session and attributes are set here; the id and sequence fields are left
        // as they are.
        event.setTimestamp(store.agent.getClock().wallClockMillis()).setSessionStart(store.session).setAttributes(store.attributes);
    }

    static void stampGapEvent(EventStore store, GapEvent event) {
        event.setSessionStart(store.session).setAttributes(store.attributes);
    }

    private void record(EventBuilder<?, ?> event, FlushMode mode) {
        // Stamping happens on the caller's thread before the hand-off, so the time and attributes
        // are those current when the event was recorded.
        stampEvent(this, event);
        recorder.record(event, mode);
    }

    public void recordEvent(String name, EventType type, Map<String, Object> arguments) {
        EventBuilder.Named event = new EventBuilder.Named(type, name);
        // putAll copies the entries into data; a null arguments map would throw a
        // NullPointerException here.
        event.data.putAll(arguments);
        record(event, FlushMode.DEFERRED);
    }

    public void recordEnrollment(EnrollmentRecord enrollment) {
        record(new EventBuilder.Named(EventType.INTERNAL, "enrollment").put("variantId", enrollment.getVariantId())
                .put("revision", enrollment.getRevision()).put("variantIndex", enrollment.getVariantIndex()), FlushMode.IMMEDIATE);
    }

    public void recordExperiments(Set<Long> experimentIds, List<EnrollmentRecord> enrollments) {
        record(experiments(experimentIds, enrollments), FlushMode.IMMEDIATE);
    }

    public void recordExperimentsOnChannel(int channel, Set<Long> experimentIds, List<EnrollmentRecord> enrollments) {
        record(experiments(experimentIds, enrollments).put("channel", channel), FlushMode.IMMEDIATE);
    }

    private static EventBuilder.Named experiments(Set<Long> experimentIds, List<EnrollmentRecord> enrollments) {
        // Each enrollment becomes a three-element array [variantId, revision, variantIndex]. For
        // example, two enrollments give [[v1,r1,i1],[v2,r2,i2]], and experimentIds is written in
        // the set's iteration order.
        JSONArray variants = new JSONArray();
        for (EnrollmentRecord enrollment : enrollments) {
            variants.put(new JSONArray().put(enrollment.getVariantId()).put(enrollment.getRevision()).put(enrollment.getVariantIndex()));
        }
        return new EventBuilder.Named(EventType.INTERNAL, "experiments").put("experimentIds", new JSONArray(experimentIds)).put("variants", variants);
    }

    public void recordUserAttributes(String userId, Map<String, Object> data) {
        // The attributes are replaced before recording, so this attributes event and every later
        // one are stamped with the new values.
        attributes = Collections.unmodifiableMap(new HashMap<>(data));
        record(new EventBuilder.Named(EventType.ATTRIBUTES_CHANGED, "attributes").put("userId", userId), FlushMode.IMMEDIATE);
    }

    public void addUpdates(List<JsonDataMap> updates) {
        record(new EventBuilder.Named(EventType.INTERNAL, "updates").put("items", JsonDataMap.toJsonArray(updates)), FlushMode.DEFERRED);
    }

    public void addRemovals(List<JsonDataMap> removals) {
        record(new EventBuilder.Named(EventType.INTERNAL, "removals").put("items", JsonDataMap.toJsonArray(removals)), FlushMode.DEFERRED);
    }

    public void setUserId(String userId) {
        recorder.changeId(userId);
    }

    public boolean hasPendingEvents() {
        // The in-memory queue is checked first; the saved file is opened and counted only when the
        // queue is empty.
        return eventQueue.pendingCount() > 0 || storedEventCount() > 0;
    }

    /** The saved events for an upload (the queue is saved first). */
    public List<JSONObject> getPendingEvents() {
        // The flush comes first, so records still in memory are part of the returned list. The
        // list is a copy made before the state is closed.
        eventQueue.flush();
        SavedState state = openState();
        try {
            return new ArrayList<>(state.records);
        } finally {
            state.close();
        }
    }

    /** The server took these events: EventRecorder drops them and adds a batch-sent event. */
    public void markUploaded(List<JSONObject> events, HttpURLConnection connection) {
        recorder.onResponse(events, connection);
    }

    public void shutdown() {
        // The recorder is cancelled first, then the pending save. quitSafely then ends the looper
        // after the messages already due have been delivered.
        recorder.onCancel();
        saver.cancel();
        executor.quit();
    }

    /** Stamped events not yet saved; they are saved with the next flush (at once, or 2 s after the first). */
    final class Queue {
        private final List<EventRecord> pending = new ArrayList<>();
        private boolean closed;

        synchronized void add(EventRecord event) {
            // After close, adds are dropped without notice, so those events are never saved.
            if (closed) return;
            pending.add(event);
            saver.scheduleWithin(SAVE_DELAY_MS);
        }

        synchronized int pendingCount() {
            return pending.size();
        }

        synchronized void saveTo(BatchTransaction batch) {
            for (EventRecord event : pending) {
                try {
                    batch.add(event.toJson());
                } catch (JSONException e) {
                    ApptimizeLog.errorAlways(TAG, file.getName(), e);
                }
            }
        }

        synchronized void onSaved() {
            pending.clear();
        }

        void flush() {
            BatchTransaction batch = openBatch();
            try {
                // Holding the monitor across write, commit and clear keeps an add from landing
                // between the write and the clear, where it would be cleared without being saved.
                // If commit throws, onSaved is skipped and the records stay for the next flush.
                synchronized (this) {
                    saveTo(batch);
                    batch.commit();
                    onSaved();
                }
            } finally {
                batch.close();
            }
        }

        void close() {
            // The flush runs before closed is set, so the last records are saved. An add that
            // arrives between the flush and the flag stays pending and is not saved by close.
            flush();
            synchronized (this) {
                closed = true;
            }
        }
    }

    /** The recorder's thread: a LooperThread whose Handler runs the posted tasks in order. */
    static final class RecorderThread {
        private final LooperThread thread = new LooperThread(null);
        private final Handler handler;

        RecorderThread() {
            thread.setName(TAG);
            // As a daemon, this thread does not keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
            // The Handler is built after start, so it is bound to this thread's looper and its
            // tasks run there in post order.
            handler = new Handler(thread.getLooper());
        }

        void post(Runnable task) {
            handler.post(task);
        }

        boolean isRunning() {
            return thread.isAlive();
        }

        void assertCurrent() {
            // This only logs the calling thread's name; it does not throw.
            if (Thread.currentThread() != thread) ApptimizeLog.errorAlways(TAG, Thread.currentThread().getName());
        }

        void quit() {
            handler.getLooper().quitSafely();
        }
    }
}
