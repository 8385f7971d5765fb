package com.apptimize;

import java.util.Map;

/**
 * Hears the variants processed and the events tracked by the {@link ExperimentManager}.
 */
public interface TrackingListener {
    void onProcessed(long variantId);

    void onEvent(String eventName, EventType eventType, Map<String, Object> arguments);
}
