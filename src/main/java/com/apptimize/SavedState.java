/*
 * Holds the saved event list of one file while that file's ReentrantLock is held. The constructor
 * takes the lock and loads the JSON array; callers then read or edit records, set changed, call
 * commit to write, and call close to release the lock. A failed load is logged and keeps whatever
 * records were read before the failure.
 */
package com.apptimize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The events saved on the device, read under the store's lock: open, read, commit, always close. */
public class SavedState {
    private final File file;
    private final ReentrantLock lock;
    final List<JSONObject> records = new ArrayList<>();
    /**
     * Set by callers that edit records; commit writes nothing while it is false.
     */
    boolean changed;

    SavedState(File file, ReentrantLock lock) {
        this.file = file;
        this.lock = lock;
        // The lock is taken before the try and not released in the constructor, so it stays held
        // until close even when loading fails.
        lock.lock();
        try {
            if (file.exists()) {
                JSONArray saved = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                // A parse error partway leaves the earlier records loaded, e.g. if element 2 of 3
                // isn't an object, records holds only element 1.
                for (int i = 0; i < saved.length(); i++) records.add(saved.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            ApptimizeLog.errorAlways(EventStore.TAG, file.getName(), e);
        }
    }

    public JSONObject lastRecord() {
        return records.isEmpty() ? null : records.get(records.size() - 1);
    }

    public int count() {
        return records.size();
    }

    /** Writes the events back (through a temporary file, so a reader never sees half a file) if they changed. */
    public void commit() {
        if (!changed) return;
        File temp = new File(file.getPath() + ".tmp");
        try (OutputStream out = new FileOutputStream(temp)) {
            out.write(new JSONArray(records).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            ApptimizeLog.errorAlways(EventStore.TAG, temp.getName(), e);
            // On a write failure changed stays true, so a later commit tries again.
            return;
        }
        // A failed rename is only logged; changed is still cleared, so the same data isn't written
        // again until records change.
        if (!temp.renameTo(file)) ApptimizeLog.errorAlways(EventStore.TAG, file.getName());
        changed = false;
    }

    public void close() {
        // Must run on the thread that constructed this object, since a ReentrantLock is owned by
        // the locking thread and unlock from another thread throws IllegalMonitorStateException.
        lock.unlock();
    }
}
