package com.apptimize;

/** Stamps and queues one event on the recorder's thread (EventRecorder.record). */
class EventRecordTask implements Runnable {
    final EventRecorder recorder;
    final EventBuilder<?, ?> event;
    final FlushMode mode;

    EventRecordTask(EventRecorder recorder, EventBuilder<?, ?> event, FlushMode mode) {
        this.recorder = recorder;
        this.event = event;
        this.mode = mode;
    }

    @Override
    public void run() {
        EventRecorder.callHandleEvent(recorder, event, mode);
    }
}
