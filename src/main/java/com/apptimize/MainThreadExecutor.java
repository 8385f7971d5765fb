package com.apptimize;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.List;

/**
 * Supports "executeOnMain" and "execute" within the Apptimize library.
 *
 * Operations started through "execute" run exclusively: only one thread at a time owns the
 * executor, other threads wait until it is released. Tasks for the main thread are queued and
 * the caller waits until they have run.
 */
public class MainThreadExecutor {

    private static final String[] strings = {decode(""), decode("")};

    // Decodes a string constant of this class.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    // Static tags
    final static String tag = MainThreadExecutor.class.getSimpleName();

    // The instance used for all interactions.
    static MainThreadExecutor instance = new MainThreadExecutor();

    /**
     * Runs the given runnable with error protection.
     */
    static public void runSerialized(final Runnable runnable) {
        Runnable longerRunnable = new Runnable() {
            @Override
            public void run() {
                runnable.run();
            }
        };

        // Call with error protection
        ErrorGuard.runSafely(tag, longerRunnable);
    }

    /**
     * Runs the runnable on the calling thread once it owns the executor.
     */
    static public void execute(final Runnable runnable) {
        instance.runExclusive(runnable);
    }

    /**
     * Runs the given runnable on the main thread, waits until it is complete before returning.
     */
    static public void executeOnMain(final Runnable runnable) {
        // Run it on the main thread.
        instance.postToMainAndWait(runnable);
    }

    /**
     * Queues the runnable; it runs on the main thread once the executor is released.
     */
    static public void enqueue(Runnable what) {
        instance.defer(what);
    }

    private MainThreadExecutor() {
        mainLooper = Looper.getMainLooper();
        mainThreadId = mainLooper.getThread().getId();
    }

    final void runOnNewThread(Runnable work) {
        final int mode = Apptimize.controlMode;
        // Now that it's exclusive, create a thread and run it on that.
        final long currentThreadId = Thread.currentThread().getId();
        synchronized (lock) {
            while (owner != null && currentThreadId != owner) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    if (mode != 0)
                        break;
                }
            }
            owner = currentThreadId;
            if (depth > 0) {
                ApptimizeLog.errorAlways(tag, strings[0]);
            }
        }
        Thread workerThread = new Thread(new DelegatingRunnable(this, work));
        synchronized (lock) {
            owner = workerThread.getId();
        }
        workerThread.start();
    }

    final void runExclusive(Runnable toRun) {
        final int mode = Apptimize.controlMode;
        final long callerThreadId = Thread.currentThread().getId();
        boolean ownsOperation = false;
        // "Enter" on this thread if nobody else owns the executor.
        while (toRun != null) {
            try {
                synchronized (lock) {
                    if (owner == null || (owner == callerThreadId)) {
                        owner = callerThreadId;
                        ownsOperation = true;
                        ++depth;
                    }
                }
                // On the main thread, run the tasks waiting for it.
                if (mainThreadId == callerThreadId) {
                    drainPending();
                }

                if (ownsOperation) {
                    toRun.run();
                    toRun = null;
                } else {
                    // Someone else has it locked.
                    synchronized (lock) {
                        // if someone else has this, wait.
                        if (owner != null && owner != callerThreadId) {
                            try {
                                lock.wait();
                            } catch (InterruptedException ignore) {
                                // Retried by the loop.
                            }
                        }
                    }
                }
            } finally {
                if (ownsOperation) {
                    boolean becameUnowned = false;
                    try {
                        synchronized (lock) {
                            if (--depth == 0) {
                                becameUnowned = true;
                            }
                        }
                        if (becameUnowned) {
                            drainDeferred();
                        }
                    } finally {
                        if (becameUnowned) {
                            synchronized (lock) {
                                owner = null;
                                lock.notifyAll();
                            }
                        }
                    }
                }
            }
            if (mode != 0) {
                break;
            }
        }
    }

    /**
     * BLOCKS CALLER'S THREAD UNTIL TASK IS COMPLETED.
     */
    private void postToMainAndWait(Runnable what) {
        if (DeviceEnvironment.isOnMainThread()) {
            what.run();
            return;
        } else {
            // Queue it up for the main thread
            final DeferredTask task = new DeferredTask(what);
            synchronized (lock) {
                pending.addLast(task);
                lock.notifyAll();
            }

            // Just force it to run.
            new Handler(mainLooper).post(drainTask);

            synchronized (task) {
                try {
                    if (!task.executed) {
                        task.wait();
                    }
                } catch (InterruptedException e) {
                    ApptimizeLog.errorRemote(tag, strings[1], e);
                }
            }
        }
    }

    private void defer(Runnable what) {
        synchronized (lock) {
            deferred.add(what);
            lock.notifyAll();
        }
    }

    final void drainPending() {
        DeferredTask nextTask;
        do {
            synchronized (lock) {
                nextTask = null;
                if (!pending.isEmpty()) {
                    nextTask = pending.removeFirst();
                }
            }
            if (nextTask != null) {
                try {
                    ErrorGuard.runSafely(tag, nextTask.task);
                } finally {
                    synchronized (nextTask) {
                        nextTask.executed = true;
                        nextTask.notify();
                    }
                }
            }
        } while (nextTask != null);
    }

    private void drainDeferred() {
        Runnable future;
        do {
            synchronized (lock) {
                future = null;
                if (!deferred.isEmpty()) {
                    future = deferred.get(0);
                    deferred.remove(0);
                }
            }
            if (future != null) {
                postToMainAndWait(future);
            }
        } while (future != null);
    }

    /**
     * The Id of the main/ui thread.
     */
    private long mainThreadId;

    /**
     * The looper of the main thread.
     */
    private Looper mainLooper;

    /**
     * For synchronization.
     */
    private final Object lock = new Object();

    /**
     * Thread-id of the current owner of the lock, or null.
     */
    private Long owner = null;

    /**
     * Tasks waiting to run on the main thread.
     */
    private final LinkedList<DeferredTask> pending = new LinkedList<DeferredTask>();

    /**
     * Future, asynchronous jobs.
     */
    private final List<Runnable> deferred = new LinkedList<Runnable>();

    private int depth = 0;

    /**
     * Posted to the main thread so that the pending tasks get run there.
     */
    private Runnable drainTask = new PendingDrainTask(this);
}
