package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the engine's current config {@link Record} and keeps it in a {@link StateStore}, so that it is loaded
 * again at the next start. The forced (QA) holder is the one built with {@code forced} set.
 */
public class StateHolder {
    private final StateStore store;
    private final AgentConfig config;
    private final boolean forced;
    private Record record;
    private boolean loaded;

    public StateHolder(StateStore store, AgentConfig config, boolean forced) {
        this.store = store;
        this.config = config;
        this.forced = forced;
    }

    public synchronized Record getRecord() {
        if (!loaded) {
            loaded = true;
            String text = store.read();
            if (text != null) {
                try {
                    record = Record.fromJson(new JSONObject(text), config);
                } catch (JSONException | ApiException e) {
                    ApptimizeLog.warningAlways(ExperimentStateManager.LOG_TAG, e.getMessage(), e);
                    config.getErrorReporter().report(ErrorCode.PARSE_ERROR, e);
                }
            }
        }
        return record;
    }

    /** Holds the record and stores it. */
    public synchronized void setRecord(Record record) {
        this.record = record;
        loaded = true;
        try {
            store.write(record.toJson().toString());
        } catch (JSONException e) {
            config.getErrorReporter().report(ErrorCode.PARSE_ERROR, e);
        }
    }

    /**
     * The forced holder drops its stored copy (a forced state outlives one restart only); the base holder
     * stores its record again. The held record stays until {@link #clear()}.
     */
    public synchronized void flush() {
        Record held = getRecord();
        if (forced) {
            store.clear();
        } else if (held != null) {
            setRecord(held);
        }
    }

    /** Forgets the held record. */
    public synchronized void clear() {
        record = null;
        loaded = true;
    }
}
