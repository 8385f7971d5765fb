package com.apptimize;

/**
 * Told by the experiment engine around the processing of a config entry: {@link #onStart} before a newly
 * received entry is processed, {@link #onFinish} when a held entry has been applied again.
 */
public interface RefreshListener {
    void onStart(Entry entry);

    void onFinish(Entry entry);
}
