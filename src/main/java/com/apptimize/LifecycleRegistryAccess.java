package com.apptimize;

/** Marker argument of LifecycleDispatcher's package constructor. */
final class LifecycleRegistryAccess {
    private LifecycleRegistryAccess() {
    }
}
