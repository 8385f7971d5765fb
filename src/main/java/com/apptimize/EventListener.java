package com.apptimize;

/** Hears the other processes: state updated, shared sync switched on or off. */
public interface EventListener {
    void onUpdate();

    void switchedOn();

    void switchedOff();
}
