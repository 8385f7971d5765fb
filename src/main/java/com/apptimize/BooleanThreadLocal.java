/*
 * Per-thread Boolean that reads as false on each thread until that thread sets its own value.
 */
package com.apptimize;

class BooleanThreadLocal extends ThreadLocal<Boolean> {
    final AgentConfig agentConfig;

    BooleanThreadLocal(AgentConfig agentConfig) {
        this.agentConfig = agentConfig;
    }

    @Override
    protected Boolean initialValue() {
        return Boolean.FALSE;
    }
}
