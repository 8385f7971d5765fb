/*
 * Holds a host and its own copy of the node list, so later changes to the caller's list do not
 * reach the store, and a null list becomes empty.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** Config nodes kept for a host. */
public class BaseStore {
    protected final ExperimentHost host;
    protected final List<ConfigNode> nodes;
    protected StoreHelper storeHelper;

    public BaseStore(ExperimentHost host, List<ConfigNode> nodes) {
        this.host = host;
        this.nodes = nodes == null ? new ArrayList<ConfigNode>() : new ArrayList<>(nodes);
    }
}
