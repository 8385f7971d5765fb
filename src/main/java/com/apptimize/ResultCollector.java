package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sink of the assignment walk: records each variant the user is in (and keeps its tracked results, new ones for a
 * variant the user was not in before), and the values and payloads of its actions.
 */
public class ResultCollector extends TypedDispatcher {
    private final Map<Long, TrackedMetric> previousResults;
    private final Map<Long, TrackedMetric> keptResults;
    private final Set<Long> variantIds;
    private final Map<String, ExperimentValue> values;
    private final Map<String, Long> lastShown;
    private final List<Flags> codeBlocks;
    private final AgentConfig config;
    VariantIdentityConverter identityConverter;
    EligibilityFilter eligibilityFilter;

    public ResultCollector(Map<Long, TrackedMetric> previousResults, Map<Long, TrackedMetric> keptResults, Set<Long> variantIds,
                           Map<String, ExperimentValue> values, Map<String, Long> lastShown, List<Flags> codeBlocks,
                           AgentConfig config) {
        this.previousResults = previousResults;
        this.keptResults = keptResults;
        this.variantIds = variantIds;
        this.values = values;
        this.lastShown = lastShown;
        this.codeBlocks = codeBlocks;
        this.config = config;
    }

    @Override
    public boolean accept(ConfigNode node) {
        if (node instanceof AbVariant) {
            long id = ((AbVariant) node).getVariantId();
            variantIds.add(id);
            if (previousResults.containsKey(id)) {
                keptResults.put(id, previousResults.get(id));
            } else {
                keptResults.put(id, new TrackedMetric(id, ((AbVariant) node).getVariantName()));
            }
        } else if (node instanceof BaseAction && identityConverter.getValue() != null) {
            collect((BaseAction) node, identityConverter.getValue(), values, lastShown, codeBlocks);
        }
        return false;
    }

    /** Adds the action's payloads, and for a field action its value and the variant that gave it. */
    static void collect(BaseAction action, AbVariant variant, Map<String, ExperimentValue> values,
                        Map<String, Long> lastShown, List<Flags> codeBlocks) {
        action.collectPayloads(codeBlocks);
        if (action instanceof BaseFieldAction) {
            String name = ((BaseFieldAction) action).getField();
            values.put(name, (BaseFieldAction) action);
            lastShown.put(name, variant.getVariantId());
        }
    }
}
