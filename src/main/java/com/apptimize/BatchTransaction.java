package com.apptimize;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/** A change of the saved events: drop what the server took, add the new ones, then commit and close. */
public class BatchTransaction extends SavedState {
    BatchTransaction(File file, ReentrantLock lock) {
        super(file, lock);
    }

    public void removeSent(List<JSONObject> sent) {
        Set<String> taken = new HashSet<>();
        for (JSONObject event : sent) taken.add(event.toString());
        changed |= records.removeIf(event -> taken.contains(event.toString()));
    }

    void add(JSONObject event) {
        records.add(event);
        changed = true;
    }
}
