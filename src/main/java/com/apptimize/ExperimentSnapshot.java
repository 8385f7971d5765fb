package com.apptimize;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** What a refresh of the engine decided for this user. */
public class ExperimentSnapshot {
    private final Record record;
    private final Map<String, ExperimentValue> params;
    private final Map<String, ExperimentValue> shownValues;
    private final Map<String, Long> lastShown;
    private final Set<Long> experimentIds;
    private final Set<String> filterKeys;
    private final List<Flags> codeBlocks;

    /**
     * @param record        the config record the snapshot was built from
     * @param params        variable or test name to the value the user's variants assign
     * @param shownValues   variable name to the value the un-bucketed variants give everyone they target
     * @param lastShown     variable or test name to the id of the variant that gave its value
     * @param experimentIds ids of the variants the user is in
     * @param filterKeys    the keys the filters of the applying config resolved to
     * @param codeBlocks    the payloads that apply
     */
    public ExperimentSnapshot(Record record, Map<String, ExperimentValue> params, Map<String, ExperimentValue> shownValues,
                              Map<String, Long> lastShown, Set<Long> experimentIds, Set<String> filterKeys,
                              List<Flags> codeBlocks) {
        this.record = record;
        this.params = Collections.unmodifiableMap(params);
        this.shownValues = Collections.unmodifiableMap(shownValues);
        this.lastShown = Collections.unmodifiableMap(lastShown);
        this.experimentIds = Collections.unmodifiableSet(experimentIds);
        this.filterKeys = Collections.unmodifiableSet(filterKeys);
        this.codeBlocks = Collections.unmodifiableList(codeBlocks);
    }

    public Record getRecord() {
        return record;
    }

    public Map<String, ExperimentValue> getParams() {
        return params;
    }

    public Map<String, ExperimentValue> getShownValues() {
        return shownValues;
    }

    public Map<String, Long> getLastShown() {
        return lastShown;
    }

    public Set<Long> getExperimentIds() {
        return experimentIds;
    }

    public Set<String> getFilterKeys() {
        return filterKeys;
    }

    public List<Flags> getCodeBlocks() {
        return codeBlocks;
    }
}
