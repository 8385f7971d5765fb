/*
 * An immutable value holding a variant's id, a revision number and the variant's position, with a
 * getter for each.
 */
package com.apptimize;

/**
 * An enrollment in one variant, as recorded in the event store.
 */
public class EnrollmentRecord {
    private final long variantId;
    private final long revision;
    private final int variantIndex;

    public EnrollmentRecord(long variantId, long revision, int variantIndex) {
        this.variantId = variantId;
        this.revision = revision;
        this.variantIndex = variantIndex;
    }

    public long getVariantId() {
        return variantId;
    }

    public long getRevision() {
        return revision;
    }

    public int getVariantIndex() {
        return variantIndex;
    }
}
