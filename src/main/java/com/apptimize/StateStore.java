package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** One piece of engine state kept as a UTF-8 file in the app's files directory, read again at the next start. */
public class StateStore {
    private final File file;

    public StateStore(Context context, String name) {
        this.file = new File(context.getDir(StateStore.class.getSimpleName(), Context.MODE_PRIVATE), name);
    }

    /** The stored text, or null when nothing is stored or it cannot be read. */
    public synchronized String read() {
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return new String(CryptoUtils.readStream(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            ApptimizeLog.warningAlways(ExperimentStateManager.LOG_TAG, e.getMessage(), e);
            return null;
        }
    }

    public synchronized void write(String text) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            ApptimizeLog.warningAlways(ExperimentStateManager.LOG_TAG, e.getMessage(), e);
        }
    }

    public synchronized void clear() {
        file.delete();
    }
}
