package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

final class ManagerInitializer implements Runnable {
    final Context val$appCtx;
    final Context val$ctx;
    final AtomicReference val$managerReference;

    ManagerInitializer(Context context, Context context1, AtomicReference atomicreference) {
        val$appCtx = context;
        val$ctx = context1;
        val$managerReference = atomicreference;
    }

    public void run() {
        AppManager manager = new AppManager((Application) val$appCtx, val$ctx.getClassLoader());
        val$managerReference.set(manager);
    }
}
