package com.apptimize;

/** Whether the SDK is in offline mode: while it is, network requests are held back. */
public class NetworkMonitor {
    private static volatile boolean offline;

    static void setOffline(boolean value) {
        offline = value;
    }

    public boolean isOffline() {
        return offline;
    }
}
