/*
 * Carries the app key, context, properties, options and pairing info. When run, it hands an
 * InitRunnable built from this task to MainThreadExecutor, so the work happens on the main thread.
 */
package com.apptimize;

import android.content.Context;

import java.util.Properties;

final class InitTask implements Runnable {
    final Properties configurableProperties;
    final Context context;
    final ApptimizeOptions options;
    final String inputAppKey;
    final PairingInfo pairingInfo;

    InitTask(String inputAppKey, Context context, Properties configurableProperties, ApptimizeOptions options, PairingInfo pairingInfo) {
        this.inputAppKey = inputAppKey;
        this.context = context;
        this.configurableProperties = configurableProperties;
        this.options = options;
        this.pairingInfo = pairingInfo;
    }

    @Override
    public void run() {
        MainThreadExecutor.execute(new InitRunnable(this));
    }
}
