package com.apptimize;

import android.content.Context;

import java.util.Properties;

final class ConfigInitTask implements Runnable {
    final Properties configurableProperties;
    final Context context;

    ConfigInitTask(Properties properties, Context context) {
        this.configurableProperties = properties;
        this.context = context;
    }

    @Override
    public void run() {
        Apptimize.agent.getExecutor().execute(new ConfigLoadTask(this));
    }
}
