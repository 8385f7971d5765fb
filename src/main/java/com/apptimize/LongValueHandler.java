/*
 * Persists a MetricsRecorder's version under the name MetricsRecorder.version, reading it from the
 * recorder and writing loaded values back.
 */
package com.apptimize;

/** Saves and loads the newest state version a MetricsRecorder has applied. */
final class LongValueHandler extends FieldBase<Long> {
    private final MetricsRecorder recorder;

    LongValueHandler(MetricsRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public String getName() {
        return MetricsRecorder.class.getSimpleName() + ".version";
    }

    @Override
    public Long getValue() {
        return recorder.getVersion();
    }

    @Override
    public void setValue(Long value) {
        // A null value, as when nothing was saved, leaves the recorder's version unchanged.
        if (value != null) recorder.loadVersion(value);
    }
}
