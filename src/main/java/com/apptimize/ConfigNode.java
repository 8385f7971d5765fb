package com.apptimize;

import java.util.List;

/** A node of the server configuration tree; hands itself to a host by its own type (double dispatch). */
public interface ConfigNode {
    /** Returns true when the host asks to stop. */
    boolean accept(ExperimentHost host);

    List<ConfigNode> getChildren();
}
