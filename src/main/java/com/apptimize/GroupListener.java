package com.apptimize;

import java.util.Set;

/**
 * Hears changes to groups.
 */
interface GroupListener {
    void onGroupUpdated(String name, Set<String> variants);

    void onGroupRemoved(String name);
}
