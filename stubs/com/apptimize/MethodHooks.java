package com.apptimize;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Stand-in for the runtime method-hooking engine, which is not rebuilt. It has only the members the
 * SDK calls, and it hooks nothing: it never becomes ready, reports no hooks placed and no pending
 * work, and cannot run a hooked call.
 */
public final class MethodHooks {
    public static boolean debugMode;
    public static boolean bridgeReady;

    private MethodHooks() {}

    public static boolean initialize(Context context, AgentConfig config, boolean qaLogs) { return false; }

    public static void setupWithName(AgentConfig config, Context context, String name) {}

    public static boolean isReady() { return false; }

    public static boolean isActive() { return false; }

    public static boolean hasPending() { return false; }

    public static void recoverFromFailure() { bridgeReady = false; }

    /** Hooks nothing: returns the number of methods hooked, always 0. */
    public static int hookMethods(Class<?> cls, String name, ViewHook hook) { return 0; }

    /** Hooks nothing: returns whether the method was hooked, always false. */
    public static boolean hookOnce(Method method, ChildViewHook hook) { return false; }

    /** No call is ever hooked, so there is no original call to run. */
    public static Object invoke(Object thisArg, Object a1, Object a2, Object a3, Object a4, Object a5,
                                Object a6, Object a7, Object a8, Object a9) {
        throw new UnsupportedOperationException("MethodHooks stand-in: no method is hooked");
    }
}
