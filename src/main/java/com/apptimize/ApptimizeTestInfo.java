/*
 * An immutable record of one test as the device sees it: the constructor stores each of its ten
 * arguments and each getter returns one of them unchanged, with nothing computed, checked or
 * copied.
 */
package com.apptimize;

import java.util.Date;

/** What the device knows about one test: its variant and whether the user took part. */
public class ApptimizeTestInfo {
    private final String testName;
    /**
     * Boxed, unlike variantId, so a test id may be null and callers of getTestId must allow for
     * that.
     */
    private final Long testId;
    private final String variantName;
    private final long variantId;
    private final Date testStartedDate;
    private final Date variantStartedDate;
    private final boolean participated;
    private final long revision;
    private final int variantIndex;
    private final int cycle;

    public ApptimizeTestInfo(String testName, Long testId, String variantName, long variantId, Date testStartedDate,
                             Date variantStartedDate, boolean participated, long revision, int variantIndex, int cycle) {
        this.testName = testName;
        this.testId = testId;
        this.variantName = variantName;
        this.variantId = variantId;
        this.testStartedDate = testStartedDate;
        this.variantStartedDate = variantStartedDate;
        this.participated = participated;
        this.revision = revision;
        this.variantIndex = variantIndex;
        this.cycle = cycle;
    }

    public String getTestName() {
        return testName;
    }

    public Long getTestId() {
        return testId;
    }

    public String getEnrolledVariantName() {
        return variantName;
    }

    public long getEnrolledVariantId() {
        return variantId;
    }

    public Date getTestStartedDate() {
        return testStartedDate;
    }

    /**
     * Returns variantStartedDate, the date the user entered the variant, not testStartedDate from
     * getTestStartedDate.
     */
    public Date getTestEnrolledDate() {
        return variantStartedDate;
    }

    public boolean userHasParticipated() {
        return participated;
    }

    public long getRevision() {
        return revision;
    }

    /**
     * variantIndex and cycle are stored exactly as passed, with no range check.
     */
    public int getVariantIndex() {
        return variantIndex;
    }

    public int getCycle() {
        return cycle;
    }
}
