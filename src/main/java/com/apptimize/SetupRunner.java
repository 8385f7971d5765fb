package com.apptimize;

import android.content.Context;

import java.util.Properties;
import java.util.concurrent.TimeoutException;

/** One setup call: starts the SDK, then waits for the experiment metadata as the options ask. */
final class SetupRunner implements Runnable {
    final Context context;
    final String appKey;
    final ApptimizeOptions options;
    final Properties properties;
    /** Logged when the metadata did not arrive within the timeout. */
    final TimeoutException reason;

    SetupRunner(Context context, String appKey, ApptimizeOptions options, Properties properties) {
        this.context = context;
        this.appKey = appKey;
        this.options = options;
        this.properties = properties;
        this.reason = new TimeoutException(String.valueOf(options.getUpdateMetaDataTimeout()));
    }

    @Override
    public void run() {
        Apptimize.setupInternal(context, appKey, DeviceEnvironment.buildSessionState(context), options, null, properties);
        if (Apptimize.runtime != null) {
            new MetaDataUpdateWaiter(this).run();
        }
    }
}
