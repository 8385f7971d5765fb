package com.apptimize;

/** Compares a feature flag set in code (a Boolean, for IS and EQUAL). */
public class CodeRule extends Rule {
    public CodeRule(String name, AgentConfig agentConfig) {
        super(name, 61);
    }

    @Override
    protected Object lookup(ConfigSnapshot snapshot) {
        return snapshot.getFlags().get(name);
    }
}
