/*
 * Runs one SDK setup: builds the agent config and app manager, then the experiment manager, server
 * handler and core, publishing each to Apptimize statics as it is made. The finally block clears
 * the pending state even if a step throws; ConfigInitTask and then the pairing callback, if set,
 * run only when setup did not throw.
 */
package com.apptimize;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The start of one setup (run exclusively through MainThreadExecutor): makes the real parts, joins them,
 * sets the Apptimize statics, then hands on to ConfigInitTask (which starts StartupRunnable).
 */
final class InitRunnable implements Runnable {
    final InitTask owner;

    InitRunnable(InitTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Context context = owner.context;
        // The application context goes to the long-lived parts; the original context goes to
        // AgentConfig, ManagerInitializer and ConfigInitTask.
        Context appContext = context.getApplicationContext();
        String appKey = owner.inputAppKey;
        try {
            AgentConfig agent = new AgentConfig(context, appKey, owner.options, owner.configurableProperties, owner.pairingInfo.callback);
            // The agent and its settings are published before anything else is built, so they stay
            // set even if a later step throws.
            Apptimize.agent = agent;
            Apptimize.stateChecker = agent.getSettings();
            AtomicReference<AppManager> manager = new AtomicReference<>();
            new ManagerInitializer(appContext, context, manager).run();
            // ManagerInitializer runs synchronously here; the reference starts empty, so runtime
            // is null if it stored nothing.
            Apptimize.runtime = manager.get();

            String deviceId = DeviceEnvironment.getOrFetchStoredValue(appContext, agent);
            List<Apptimize.OnExperimentsProcessedListener> processed = new ArrayList<>();
            // This listener counts down metaDataLatch; it is added ahead of the app's own
            // listener, which is added only when one is set.
            processed.add(() -> Apptimize.metaDataLatch.countDown());
            if (Apptimize.processedListener != null) {
                processed.add(Apptimize.processedListener);
            }
            CacheProvider primary = new CacheProvider(appContext, agent);
            CacheProvider secondary = new CacheProvider(appContext, agent);
            StrategyStore bucketer = new StrategyStore();
            // The state stores are named appKey with 0, 1 or 2 appended (abc gives abc0, abc1,
            // abc2), deviceId is passed twice, and one StrategyStore backs both changers and the
            // manager.
            ExperimentManager experiments = new ExperimentManager(
                    new StateHolder(new StateStore(appContext, appKey + 0), agent, false),
                    new EventStore(appContext, agent),
                    new DataStore(secondary, agent),
                    new MetricsRecorder(primary, agent),
                    new AttributeStore(),
                    new AttributeTracker(),
                    new SdkConfig(new SessionInfo(), new BucketingConfigChanger(bucketer)),
                    new EnrollmentPolicy(),
                    null, processed,
                    Defaults.source,
                    deviceId, appKey, deviceId,
                    new HashMap<String, Object>(), new HashMap<String, Object>(),
                    new StateStore(appContext, appKey + 1), new StateStore(appContext, appKey + 2),
                    new BucketingConfigChanger(bucketer),
                    new SyncController(appContext, agent),
                    appContext, agent, bucketer,
                    !agent.getSettings().isEnabled(), SdkManager.readDebugFlag(owner.configurableProperties));
            // The event router's listener is given the experiment manager before the server
            // handler and core are made.
            agent.getEventRouter().dispatcher.setListener(new SharedStateListener(experiments));
            ServerMessageHandler server = new ServerMessageHandler(appKey, deviceId, deviceId, SdkManager.readRegion(owner.configurableProperties),
                    new ConfigSource(owner.configurableProperties), experiments, new Scheduler(), agent, agent.getSettings().isEnabled());
            // Errors reported from here on go to the server handler's dispatch.
            ErrorReporter.setListener(server::dispatch);
            SdkManager core = new SdkManager(experiments, server, agent, appContext, appKey, primary, secondary, owner.options, owner.configurableProperties);
            core.initialize();
            Apptimize.core = core;
        } finally {
            Apptimize.pendingState = null;
        }
        new ConfigInitTask(owner.configurableProperties, context).run();
        if (owner.pairingInfo.callback != null) {
            owner.pairingInfo.callback.run();
        }
    }
}
