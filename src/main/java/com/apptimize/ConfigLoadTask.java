/*
 * Decides a startup flag and posts a StartupRunnable carrying it to MainThreadExecutor.
 */
package com.apptimize;

class ConfigLoadTask implements Runnable {
    final ConfigInitTask initTask;

    ConfigLoadTask(ConfigInitTask configInitTask) {
        this.initTask = configInitTask;
    }

    @Override
    public void run() {
        // Because || short-circuits, readEnabledFlag is consulted only when SecurityConfig.queued
        // is false.
        MainThreadExecutor.execute(new StartupRunnable(this, SecurityConfig.queued || SdkManager.readEnabledFlag(this.initTask.configurableProperties)));
    }
}
