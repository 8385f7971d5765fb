package com.apptimize;

/** Compares a user attribute of the current scope. */
public class ScopeRule extends Rule {
    public ScopeRule(String name) {
        super(name, 69);
    }

    @Override
    protected Object lookup(ConfigSnapshot snapshot) {
        return snapshot.getAttributes().get(name);
    }
}
