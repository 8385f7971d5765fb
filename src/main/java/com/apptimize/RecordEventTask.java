/*
 * Runnable that holds one event's test, object type, event name and metric flag, and hands them
 * unchanged to ExperimentManager.recordEventNow on the thread that runs it.
 */
package com.apptimize;

/** Runs ExperimentManager.recordEventNow off the caller's thread (recordEventAsync). */
class RecordEventTask implements Runnable {
    final ExperimentManager manager;
    final MessageParser test;
    final String objectType;
    final String eventName;
    final boolean metricEvent;

    RecordEventTask(ExperimentManager manager, MessageParser test, String objectType, String eventName, boolean metricEvent) {
        this.manager = manager;
        this.test = test;
        this.objectType = objectType;
        this.eventName = eventName;
        this.metricEvent = metricEvent;
    }

    @Override
    public void run() {
        // Every field is final and set at construction, so the event recorded is the one described
        // when the task was made, whenever it runs.
        manager.recordEventNow(test, objectType, eventName, metricEvent);
    }
}
