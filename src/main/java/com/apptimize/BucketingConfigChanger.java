package com.apptimize;

/**
 * Clears the bucketing settings the last refresh stored when a newly received config entry is about to be
 * processed, so its targeting does not run with the settings of the previous config.
 */
class BucketingConfigChanger implements RefreshListener {
    final StrategyStore bucketer;

    BucketingConfigChanger(StrategyStore bucketer) {
        this.bucketer = bucketer;
    }

    @Override
    public void onStart(Entry entry) {
        bucketer.update(Defaults.source);
    }

    @Override
    public void onFinish(Entry entry) {
        // a held entry applied again keeps the settings it built
    }
}
