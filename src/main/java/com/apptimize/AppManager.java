package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

/** The SDK's runtime in the app: its class loader, process name, kill switch and the activity on screen. */
class AppManager {
    final Application application;
    final ClassLoader classLoader;
    private volatile AgentConfig agent;
    private volatile WeakReference<Activity> currentActivity = new WeakReference<>(null);

    AppManager(Application application, ClassLoader classLoader) {
        this.application = application;
        this.classLoader = classLoader;
    }

    /** Whether the app can load the named class. */
    boolean isAvailable(String className) {
        try {
            Class.forName(className, false, classLoader);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    void configure(AgentConfig agent) {
        this.agent = agent;
    }

    String nameFor(Context context) {
        return Application.getProcessName();
    }

    /** Starts the runtime's watchdog (main-thread blocking reports). */
    void start() {
        ThreadNames.start(agent);
    }

    /** The kill switch (DeviceStateCache) of the running setup. */
    DeviceStateCache getSettings() {
        AgentConfig config = agent != null ? agent : Apptimize.agent;
        return config.getSettings();
    }

    void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    Activity getCurrentActivity() {
        return currentActivity.get();
    }
}
