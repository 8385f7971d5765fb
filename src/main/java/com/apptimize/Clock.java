package com.apptimize;

import android.os.SystemClock;

public class Clock {
    public long wallClockMillis() {
        return System.currentTimeMillis();
    }

    public long elapsedRealtimeMillis() {
        return SystemClock.elapsedRealtime();
    }
}
