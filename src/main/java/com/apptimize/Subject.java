package com.apptimize;

import java.util.List;

/** A node carrying targeting filters: any matching exclusion turns it off, all inclusions must match. */
public interface Subject {
    List<FilterCondition> getExclusions();

    List<FilterCondition> getInclusions();
}
