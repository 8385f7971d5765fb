package com.apptimize;

/** Adds the settings of each experiment that applies to the refresh's {@link RefreshStrategy}. */
public class StrategyRecorder extends TypedDispatcher {
    private final RefreshStrategy strategy;
    EligibilityFilter eligibilityFilter;

    public StrategyRecorder(RefreshStrategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public boolean accept(ConfigNode node) {
        if (node instanceof TargetingConfig && ((TargetingConfig) node).getSession() != null) {
            strategy.add(((TargetingConfig) node).getSession());
        }
        return false;
    }
}
