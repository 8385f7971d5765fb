package com.apptimize;

/** Called when the kill switch turned on during a guarded callback: the SDK stops. */
final class GuardNotifier {
    private GuardNotifier() {
    }

    static void notifyTriggered() {
        Apptimize.disable();
    }
}
