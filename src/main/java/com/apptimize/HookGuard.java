package com.apptimize;

/** Refuses to place hooks while the kill switch is on. */
final class HookGuard {
    private HookGuard() {
    }

    static void verify(AgentConfig config) throws IllegalAccessException {
        if (config.getSettings().isEnabled()) {
            throw new IllegalAccessException("hooks are switched off");
        }
    }
}
