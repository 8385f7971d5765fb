package com.apptimize;

import java.util.List;
import java.util.Map;

/**
 * Sink of the variable walk: the values and payloads of the actions of the variants that every targeted user
 * gets (the bucketing nodes are turned away by {@link #variantFilter}).
 */
public class VariableStateCollector extends TypedDispatcher {
    private final Map<String, ExperimentValue> values;
    private final Map<String, Long> lastShown;
    private final List<Flags> codeBlocks;
    private final AgentConfig config;
    private AbVariant variant;
    VariantFilter variantFilter;
    SubjectDecisionConverter conditionConverter;

    public VariableStateCollector(Map<String, ExperimentValue> values, Map<String, Long> lastShown, List<Flags> codeBlocks,
                                  AgentConfig config) {
        this.values = values;
        this.lastShown = lastShown;
        this.codeBlocks = codeBlocks;
        this.config = config;
    }

    @Override
    public boolean accept(ConfigNode node) {
        if (node instanceof Subject && !conditionConverter.isEnabled()) {
            return true;
        }
        if (node instanceof AbVariant) {
            variant = (AbVariant) node;
        } else if (node instanceof BaseAction && variant != null) {
            ResultCollector.collect((BaseAction) node, variant, values, lastShown, codeBlocks);
        }
        return false;
    }
}
