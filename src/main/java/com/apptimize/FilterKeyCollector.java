/*
 * Visits config nodes and, for each Subject, gathers into filterKeys the keys its exclusion and
 * inclusion filters resolve to in the converter's context; resolution errors are logged and that
 * condition is skipped.
 */
package com.apptimize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Collects the keys that the filters of the applying config nodes resolve to. */
public class FilterKeyCollector extends TypedDispatcher {
    final Set<String> filterKeys = new HashSet<String>();
    ExperimentIdFilter idFilter;
    SubjectDecisionConverter conditionConverter;

    @Override
    public boolean accept(ConfigNode node) {
        if (!(node instanceof Subject)) {
            return false;
        }
        // With the converter disabled and no forced experiment, a Subject's filters are not
        // resolved and true is returned instead of false.
        if (!conditionConverter.isEnabled() && !idFilter.isForcedExperiment()) {
            return true;
        }
        List<FilterCondition> conditions = new ArrayList<FilterCondition>(((Subject) node).getExclusions());
        conditions.addAll(((Subject) node).getInclusions());
        for (FilterCondition condition : conditions) {
            try {
                // Keys go into a set, so a key produced by several conditions is kept once.
                filterKeys.addAll(condition.resolveAsSet(conditionConverter.getContext()));
            } catch (IOException | ApiException e) {
                ApptimizeLog.warningAlways(ExperimentStateManager.LOG_TAG, e.getMessage(), e);
            }
        }
        return false;
    }
}
