package com.apptimize;

/** Reads the last saved event (sequence, time, id, attributes) into EventRecorder on its thread. */
class LoadStateTask implements Runnable {
    final EventRecorder recorder;

    LoadStateTask(EventRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void run() {
        EventRecorder.callLoadState(recorder);
    }
}
