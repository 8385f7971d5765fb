package com.apptimize;

/**
 * Turns away what does not apply to the user: a variant applies when it is forced, or when its targeting
 * passes and the user's bucket falls on it; another filtered node when its targeting passes or its
 * experiment is forced.
 */
public class EligibilityFilter extends TypedDispatcher {
    BucketRangeFilter bucketRangeFilter;
    SubjectDecisionConverter conditionConverter;
    ExperimentIdFilter idFilter;

    boolean isEligible(ConfigNode node) {
        if (node instanceof AbVariant) {
            return idFilter.isForced(node) || conditionConverter.isEnabled() && bucketRangeFilter.inRange((AbVariant) node);
        }
        return !(node instanceof Subject) || conditionConverter.isEnabled() || idFilter.isForcedExperiment();
    }

    @Override
    public boolean accept(ConfigNode node) {
        return !isEligible(node);
    }
}
