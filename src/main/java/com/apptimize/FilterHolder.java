/*
 * Groups child config nodes under one list of filter conditions; visiting it hands the node to the
 * host's accept overload for this type.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

/** Config nodes under one list of filters. */
public class FilterHolder implements ConfigNode {
    private final List<FilterCondition> conditions;
    private final List<ConfigNode> children;

    public FilterHolder(List<FilterCondition> conditions, List<ConfigNode> children) {
        // The wrappers are read-only views, so changes to the passed lists still show through, but
        // callers of conditions() and getChildren() cannot modify them.
        this.conditions = Collections.unmodifiableList(conditions);
        this.children = Collections.unmodifiableList(children);
    }

    public List<FilterCondition> conditions() {
        return conditions;
    }

    @Override
    public boolean accept(ExperimentHost host) {
        return host.accept(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        return children;
    }
}
