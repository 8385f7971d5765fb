package com.apptimize;

/** Changes the id of the event log on the recorder's thread. */
class SetIdTask implements Runnable {
    final EventRecorder recorder;
    final String identity;

    SetIdTask(EventRecorder recorder, String identity) {
        this.recorder = recorder;
        this.identity = identity;
    }

    @Override
    public void run() {
        EventRecorder.callUpdateKey(recorder, identity);
    }
}
