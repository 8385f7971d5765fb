package com.apptimize;

import java.util.Map;
import java.util.Set;

public class GroupsAccessor {

    final GroupManager owner;
    public GroupsAccessor(GroupManager owner) {
        this.owner = owner;
    }

    /**
     * Returns the groups held by the owner.
     */
    public Map<String, Set<String>> getGroups() {
        return owner.getGroups();
    }
}
