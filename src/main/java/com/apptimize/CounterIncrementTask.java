package com.apptimize;

/** Posted to the main thread by AnrWatchdog: bumps its sequence when the main thread answers. */
class CounterIncrementTask implements Runnable {
    final AnrWatchdog watchdog;

    CounterIncrementTask(AnrWatchdog watchdog) {
        this.watchdog = watchdog;
    }

    @Override
    public void run() {
        AnrWatchdog.setSequence(watchdog, AnrWatchdog.getSequence(watchdog) + 1);
    }
}
