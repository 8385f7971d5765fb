/*
 * Builds an AppManager on whichever thread runs this task and publishes it through the shared
 * AtomicReference, so the caller can read the manager once run() has finished.
 */
package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ManagerInitializer implements Runnable {
    final Context appContext;
    final Context context;
    final AtomicReference managerReference;

    ManagerInitializer(Context appContext, Context context, AtomicReference managerReference) {
        this.appContext = appContext;
        this.context = context;
        this.managerReference = managerReference;
    }

    public void run() {
        // appContext must really be an Application, or the cast throws ClassCastException before
        // anything is stored; the class loader comes from the second context, not the application
        // one.
        AppManager manager = new AppManager((Application) appContext, context.getClassLoader());
        managerReference.set(manager);
    }
}
