package com.apptimize;

/** Maps each LogLevel (by ordinal) to the android.util.Log call ApptimizeLog makes: 1 v, 2 d, 3 i, 4 w, 5 e. */
final class LogLevelSwitchMap {
    static final int[] byOrdinal = new int[ApptimizeOptions.LogLevel.values().length];

    static {
        byOrdinal[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
        byOrdinal[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
        byOrdinal[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
        byOrdinal[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
        byOrdinal[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
    }

    private LogLevelSwitchMap() {
    }
}
