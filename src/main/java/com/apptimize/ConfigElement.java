/*
 * A config node with nothing but children, visited through the host's ConfigElement overload.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

/** A plain grouping of alternative config nodes. */
public class ConfigElement implements ConfigNode {
    private final List<ConfigNode> children;

    public ConfigElement(List<ConfigNode> children) {
        // An unmodifiable view, so visitors cannot change the list, though the caller's list still
        // can.
        this.children = Collections.unmodifiableList(children);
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
