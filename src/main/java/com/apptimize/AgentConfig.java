package com.apptimize;

import android.content.Context;

import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Hands out the SDK's shared parts for one setup: context, app key, options, threads, error reporter, router. */
public class AgentConfig {
    static final String TAG = AgentConfig.class.getSimpleName();
    public static int controlFlag = 0;

    private final Context context;
    private final String appKey;
    private final ApptimizeOptions options;
    private final Properties properties;
    private final Runnable setupCallback;
    private final Worker executor = new Worker(TAG);
    private final Worker diskExecutor = new Worker(TAG);
    private final RunnerFactory schedulerFactory = new RunnerFactory(Runnable::run);
    private final RunnerFactory delayedRunners = new RunnerFactory(executor);
    private final Clock clock = new Clock();
    private final ApptimizeConfig errorReporter;
    private final EventRouter eventRouter;
    private final DeviceStateCache settings;
    private volatile boolean shutdown;

    public AgentConfig(Context context, String appKey, ApptimizeOptions options, Properties properties, Runnable setupCallback) {
        this.context = context;
        this.appKey = appKey;
        this.options = options;
        this.properties = properties;
        this.setupCallback = setupCallback;
        this.errorReporter = new ApptimizeConfig(executor);
        this.eventRouter = new EventRouter(context.getApplicationContext(), errorReporter);
        this.settings = new DeviceStateCache(context, this, false,
                context.getApplicationInfo().processName.equals(android.app.Application.getProcessName()));
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    public Properties getProperties() {
        return properties;
    }

    public Runnable getSetupCallback() {
        return setupCallback;
    }

    /** The SDK's worker thread. */
    public Worker getExecutor() {
        return executor;
    }

    /** The thread that the stores' mirrors work on (the worker thread). */
    public Worker getWorkerThread() {
        return executor;
    }

    /** The thread that file reads and writes run on. */
    public Worker getDiskExecutor() {
        return diskExecutor;
    }

    public RunnerFactory getSchedulerFactory() {
        return schedulerFactory;
    }

    /** Makes debounced runners whose tasks run on the worker thread (the stores' saves). */
    public RunnerFactory delayedRunners() {
        return delayedRunners;
    }

    public Clock getClock() {
        return clock;
    }

    public ApptimizeConfig getErrorReporter() {
        return errorReporter;
    }

    public EventRouter getEventRouter() {
        return eventRouter;
    }

    /** The per-process kill switch and crash guard (isEnabled(): the SDK is switched off). */
    public DeviceStateCache getSettings() {
        return settings;
    }

    public boolean isShutdown() {
        return shutdown;
    }

    /** Stops this setup's parts: the experiment manager and the threads. */
    public void shutdown() {
        shutdown = true;
        SdkManager core = Apptimize.core;
        if (core != null && Apptimize.agent == this) {
            core.getExperimentStore().shutdown();
            ErrorReporter.clearListener();
            Apptimize.core = null;
        }
        executor.service.shutdown();
        diskExecutor.service.shutdown();
    }

    /** A single thread that runs tasks in order. */
    public final class Worker implements Executor {
        private volatile Thread thread;
        final ExecutorService service;

        Worker(final String name) {
            service = Executors.newSingleThreadExecutor(runnable -> thread = new Thread(runnable, name));
        }

        @Override
        public void execute(Runnable task) {
            service.execute(task);
        }

        /** The router of the setup whose thread this is. */
        EventRouter router() {
            return eventRouter;
        }

        public boolean isOnThread() {
            return Thread.currentThread() == thread;
        }

        public void assertOnThread() {
            if (!isOnThread()) {
                ApptimizeLog.errorAlways(TAG, Thread.currentThread().getName());
            }
        }

        /** Runs the task on this thread and waits for it. */
        public void runAndWait(Runnable task) {
            if (isOnThread()) {
                task.run();
                return;
            }
            try {
                service.submit(task).get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                ApptimizeLog.errorAlways(TAG, String.valueOf(e.getCause()), e.getCause());
            }
        }
    }

    /** Makes debounced runners on the shared scheduler; each run goes on to the factory's thread. */
    public static final class RunnerFactory {
        private final Executor thread;

        RunnerFactory(Executor thread) {
            this.thread = thread;
        }

        public DelayedRunner create(Runnable task) {
            return new DelayedRunner(ThreadPools.scheduler, () -> thread.execute(task));
        }
    }
}
