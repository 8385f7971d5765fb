/*
 * The static block clears both MethodHooks flags. callEnableDebug runs recoverFromFailure and then
 * sets bridgeReady to true.
 */
package com.apptimize;

class QaSetup {
    static {
        MethodHooks.debugMode = false;
        MethodHooks.bridgeReady = false;
    }

    private QaSetup() {}

    private static void enableDebug(String config) {
        MethodHooks.recoverFromFailure();
        MethodHooks.bridgeReady = true;
    }

    static void callEnableDebug(String config) {
        enableDebug(config);
    }
}
