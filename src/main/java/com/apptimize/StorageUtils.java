/*
 * Resolves and opens files in the app's files directory while relaxing StrictMode for the calling
 * thread. Each method keeps the policy returned by the StrictMode allow call and restores it in
 * finally, so the relaxation covers only the disk access and is undone even when that access
 * throws. Opening hands a FileOpenTask to the AgentConfig's disk executor and reads the result
 * back through an AtomicReference.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class StorageUtils
{
    public static final String TAG = StorageUtils.class.getSimpleName();

    public static File getFilesDirectory(Context context)
    {
        // getFilesDir may read the disk, so disk reads are allowed just around that call.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskReads();
        try
        {

            return context.getFilesDir();
        }
        finally
        {
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    public static File resolveFile(Context context, String filename)
    {
        return new File(getFilesDirectory(context), filename);
    }

    public static CachedEntry openReadOnly(Context context, AgentConfig agentConfig, String filename)
    {
        return openWithMode(context, agentConfig, filename, false);
    }

    public static CachedEntry openReadWrite(Context context, AgentConfig agentConfig, String filename)
    {
        return openWithMode(context, agentConfig, filename, true);
    }

    /**
     * Returns null if the task has set no entry by the time runAndWait returns.
     */
    private static CachedEntry openWithMode(final Context context, final AgentConfig agentConfig, final String filename, final boolean readWrite)
    {
        // Starts as null and is filled in by the task, carrying its result back to this method.
        final AtomicReference<CachedEntry> entry = new AtomicReference<CachedEntry>(null);

        // allowThreadDiskWrites also permits disk reads, so one policy covers both open modes.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        try
        {
            // entry is read as soon as this call returns, so the result is seen only if the task
            // has set it by then.
            agentConfig.getDiskExecutor().runAndWait(new FileOpenTask(context, filename, entry, readWrite));
        }
        finally
        {
            StrictMode.setThreadPolicy(threadPolicy);
        }

        return entry.get();
    }
}
