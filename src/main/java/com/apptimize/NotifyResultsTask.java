package com.apptimize;

class NotifyResultsTask implements Runnable {
    final ResultsNotifier owner;
    final ResultsV3 newResultsV3;

    NotifyResultsTask(ResultsNotifier owner, ResultsV3 newResultsV3) {
        this.owner = owner;
        this.newResultsV3 = newResultsV3;
    }

    @Override
    public void run() {
        ErrorGuard.runSafely(ResultsNotifier.TAG, new ResultsRunnable(this));
    }
}
