package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/** Lets one variant per experiment through (the first that reaches it); the next sink, if any, gets what passes. */
public class AssignmentSink extends TypedDispatcher {
    private final ExperimentHost next;
    private final Map<Long, Long> assigned = new HashMap<Long, Long>();
    SubjectDecisionConverter conditionConverter;
    ExperimentIdFilter idFilter;
    EligibilityFilter eligibilityFilter;

    public AssignmentSink(ExperimentHost next) {
        this.next = next;
    }

    @Override
    public boolean accept(ConfigNode node) {
        if (node instanceof AbVariant) {
            AbVariant variant = (AbVariant) node;
            Long prior = assigned.get(variant.getTestId());
            if (prior != null && prior != variant.getVariantId()) {
                return true;
            }
            assigned.put(variant.getTestId(), variant.getVariantId());
        }
        return next != null && node.accept(next);
    }
}
