package com.apptimize;

import java.util.Collections;

/**
 * Hears ApptimizeService's replies for this process (MessageTask): when another process updated the experiments,
 * the engine processes them again and tells its listeners.
 */
final class SharedStateListener implements EventListener {
    private final ExperimentManager manager;

    SharedStateListener(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUpdate() {
        manager.refreshAttributeTypes(Collections.<AttributeType>emptyList());
    }

    /** Whether other processes share the SDK changes nothing here: calls and checksums go out either way. */
    @Override
    public void switchedOn() {
    }

    @Override
    public void switchedOff() {
    }
}
