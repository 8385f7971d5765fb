package com.apptimize;

/** Source of app foreground/background changes. */
public interface EventSource {
    void addListener(AppStateListener listener);
}
