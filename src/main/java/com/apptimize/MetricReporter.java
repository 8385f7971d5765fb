package com.apptimize;

/** A numeric event the app tracks; MetricTask hands it to the running SDK. */
final class MetricReporter implements Runnable {
    final String metricName;
    final double value;

    MetricReporter(String metricName, double value) {
        this.metricName = metricName;
        this.value = value;
    }

    @Override
    public void run() {
        MainThreadExecutor.execute(new MetricTask(this));
    }
}
