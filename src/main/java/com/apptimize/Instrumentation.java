package com.apptimize;

import java.lang.reflect.Method;

/** Logs the app's calls to bound view methods (when JSON logging is on). */
class Instrumentation {
    static final String TAG = Instrumentation.class.getSimpleName();

    static void onBinding(ViewBinding binding, Method method) {
        ApptimizeLog.verbose(TAG, binding.getName() + ' ' + method);
    }
}
