/*
 * Collects, in snapshot order, every map from the snapshot's getVariants() that has a key equal to
 * this rule's name. When no map has that key, it returns an empty list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Yields the session records carrying the named key (for MAP_MATCH). */
public class EventRule extends Rule {
    public EventRule(String name) {
        super(name, 65);
    }

    @Override
    protected Object lookup(ConfigSnapshot snapshot) {
        List<Map<String, Object>> records = new ArrayList<>();
        for (Map<String, Object> record : snapshot.getVariants()) {
            if (record.containsKey(name)) {
                records.add(record);
            }
        }
        return records;
    }
}
