package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps which variant index each experiment enrolled the user in, and when the user first saw it.
 */
public class EnrollmentPolicy {
    private final Map<Long, Integer> enrolled = new HashMap<Long, Integer>();
    private final Map<Long, Long> firstExposures = new HashMap<Long, Long>();

    /** Forgets experiments the snapshot no longer holds. */
    public synchronized void applySnapshot(ExperimentSnapshot snapshot) {
        enrolled.keySet().retainAll(snapshot.getExperimentIds());
        firstExposures.keySet().retainAll(snapshot.getExperimentIds());
    }

    /** Records the enrollment; returns true when it is new or in another variant. */
    public synchronized boolean markEnrolled(Long experimentId, int variantIndex) {
        Integer old = enrolled.put(experimentId, variantIndex);
        if (!firstExposures.containsKey(experimentId)) firstExposures.put(experimentId, System.currentTimeMillis());
        return old == null || old != variantIndex;
    }

    public synchronized boolean hasParticipated(long experimentId) {
        return enrolled.containsKey(experimentId);
    }

    public synchronized Map<Long, Long> getFirstExposures() {
        return new HashMap<Long, Long>(firstExposures);
    }
}
