/*
 * Collects an event's kind, name and data values, plus the id, sequence, time, session start and
 * attribute stamps that are set later, and build() copies them into an EventRecord. Every setter
 * and put returns self(), so calls chain in the subclass type B. Named is the concrete builder,
 * with R fixed to EventRecord.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** An event before EventRecorder stamps it (id, sequence, time); B is the builder's own type, R what it builds. */
public class EventBuilder<B extends EventBuilder<B, R>, R extends EventRecord> {
    private final EventType type;
    final String name;
    /**
     * Mutable and package-visible, so callers such as EventStore.recordEvent fill it directly with
     * putAll. EventRecord copies it, so a later put does not change a record that was already
     * built.
     */
    final Map<String, Object> data = new HashMap<>();
    String id;
    long sequence;
    private long timestamp;
    private long sessionStart;
    /**
     * Starts as an empty immutable map, so a builder that is never given attributes still
     * serializes an empty attributes object.
     */
    private Map<String, Object> attributes = Collections.emptyMap();

    EventBuilder(EventType type, String name) {
        this.type = type;
        this.name = name;
    }

    @SuppressWarnings("unchecked")
    B self() {
        // The unchecked cast holds only when B is the class itself, as Named declares with
        // EventBuilder<Named, EventRecord>.
        return (B) this;
    }

    B put(String key, Object value) {
        data.put(key, value);
        return self();
    }

    @SuppressWarnings("unchecked")
    R build() {
        // A plain EventRecord is always created, so the cast to R holds for Named, where R is
        // EventRecord.
        return (R) new EventRecord(this);
    }

    EventType type() {
        return type;
    }

    Map<String, Object> attributes() {
        return attributes;
    }

    long timestamp() {
        return timestamp;
    }

    long sessionStart() {
        return sessionStart;
    }

    B setId(String id) {
        this.id = id;
        return self();
    }

    B setSequence(long sequence) {
        this.sequence = sequence;
        return self();
    }

    B setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return self();
    }

    B setSessionStart(long sessionStart) {
        this.sessionStart = sessionStart;
        return self();
    }

    B setAttributes(Map<String, Object> attributes) {
        // The map is copied and then wrapped, so later changes to the caller's map, such as the
        // store's attributes being replaced, never reach this event.
        this.attributes = Collections.unmodifiableMap(new HashMap<>(attributes));
        return self();
    }

    /** An event of the app or the SDK with a name and its values. */
    static final class Named extends EventBuilder<Named, EventRecord> {
        Named(EventType type, String name) {
            super(type, name);
        }
    }
}
