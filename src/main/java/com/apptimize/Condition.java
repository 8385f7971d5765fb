/*
 * A config node that carries exclusion and inclusion filter lists beside its children and hands
 * itself to a host through the host's Condition overload.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

/** A group of config nodes that applies only where its filters let it (see {@link Subject}). */
public class Condition implements ConfigNode, Subject {
    private final List<FilterCondition> exclusions;
    private final List<FilterCondition> inclusions;
    private final List<ConfigNode> children;

    public Condition(List<FilterCondition> exclusions, List<FilterCondition> inclusions, List<ConfigNode> children) {
        this.exclusions = exclusions;
        this.inclusions = inclusions;
        // Only the children are wrapped as an unmodifiable view, and the two filter lists are kept
        // as the caller passed them.
        this.children = Collections.unmodifiableList(children);
    }

    @Override
    public List<FilterCondition> getExclusions() {
        return exclusions;
    }

    @Override
    public List<FilterCondition> getInclusions() {
        return inclusions;
    }

    @Override
    public boolean accept(ExperimentHost host) {
        // Double dispatch: the overload for Condition is chosen, and its result, true meaning
        // stop, is passed straight back.
        return host.accept(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        return children;
    }
}
