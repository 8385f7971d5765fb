package com.apptimize;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** The SDK's entry point: setup with an app key, and the statics the running parts share. */
public final class Apptimize {
    static final String logTag = Apptimize.class.getSimpleName();
    static int state = 0;
    static int controlFlag = 0;
    static int controlMode = 0;
    static int p = 0;

    /** The running setup's parts (null before setup). */
    static volatile AgentConfig agent;
    static volatile SdkManager core;
    static volatile AppManager runtime;
    /** The kill switch: its log(...) says whether a call is skipped. */
    static volatile DeviceStateCache stateChecker;
    static volatile ActivityListener activityMonitor;
    static volatile ActivityTracker activityTracker;
    static volatile ActivityObserver activityObserver;
    /** The visual editor's view tracker. */
    static volatile ScreenViewTracker viewTracker;
    /** The app's experiments-processed listener, kept for the next setup. */
    static volatile OnExperimentsProcessedListener processedListener;
    /** The dynamic variables the app made, by name. */
    static Map<String, ApptimizeVar> resultCache = new HashMap<>();
    /** The setup in progress, until InitRunnable has started the parts. */
    static volatile InitTask pendingState;
    /** Counted down once the first experiment metadata is processed (or the SDK is switched off). */
    static volatile CountDownLatch metaDataLatch = new CountDownLatch(1);

    private Apptimize() {
    }

    /** Tells the app a test ran. */
    public interface OnExperimentRunListener {
        void onExperimentRun(String testName, String variantName, boolean firstRun);
    }

    /** Tells the app the experiments were processed (after setup and each update). */
    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }

    public static void setup(Context context, String appKey) {
        setup(context, appKey, null, null);
    }

    public static void setup(Context context, String appKey, ApptimizeOptions options) {
        setup(context, appKey, options, null);
    }

    /** Starts the SDK; unknown or bad properties throw ConfigException. */
    public static void setup(Context context, String appKey, ApptimizeOptions options, Properties properties) {
        Properties props = properties != null ? properties : new Properties();
        SdkManager.validateProperties(props);
        new SetupRunner(context, appKey, options != null ? options : new ApptimizeOptions(), props).run();
    }

    /** The started SDK's API (runTest, getVariable, trackEvent, attributes, ...); null before setup. */
    public static SdkManager getSdkManager() {
        return core;
    }

    /** Tracks a numeric event (MetricReporter -> MetricTask -> SdkManager.trackNumericEvent). */
    public static void track(String eventName, double value) {
        new MetricReporter(eventName, value).run();
    }

    /** The tests this device knows, by name (empty while the SDK is switched off, null before setup). */
    @SuppressWarnings("unchecked")
    public static Map<String, ApptimizeTestInfo> getTestInfo(ApptimizeOptions options) {
        AtomicReference<Map<String, ApptimizeTestInfo>> result = new AtomicReference<>();
        MainThreadExecutor.execute(new FetchRunnable(new OptionsHolder(options), result));
        return result.get();
    }

    public static void setOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        new ExperimentsProcessedNotifier(listener).run();
    }

    /** Switches the SDK offline (its network requests are held back) or back online. */
    public static void setOffline(boolean offline) {
        new SetOfflineTask(offline).run();
    }

    /** QA: puts this device in the variant (by id) of its test, whatever its bucketing. */
    public static void forceVariant(long variantId) {
        MainThreadExecutor.execute(() -> { if (core != null) core.getExperimentStore().forceEnroll(variantId); });
    }

    /** QA: clears the forced variant (by id). */
    public static void clearForcedVariant(long variantId) {
        new VariantClearTask(variantId).run();
    }

    /** QA: clears every forced variant. */
    public static void clearAllForcedVariants() {
        MainThreadExecutor.execute(() -> { if (core != null) core.getExperimentStore().clearForcedIds(); });
    }

    /** Sets a property of the user (its value encoded; see PropertySender), then a user attribute. */
    public static void setProperty(String key, String value) {
        if (agent != null) agent.getErrorReporter().propertySender.sendProperty(key, value);
    }

    /** Stops the SDK and clears its state; with setupAgain it is set up again with the same key and options. */
    public static void reset(boolean setupAgain) {
        new ResetOperation(setupAgain).run();
    }

    static void setupInternal(Context context, String appKey, SessionToken token, ApptimizeOptions options, Runnable callback) {
        AgentConfig previous = agent;
        setupInternal(context, appKey, token, options, callback, previous != null ? previous.getProperties() : new Properties());
    }

    static synchronized void setupInternal(Context context, String appKey, SessionToken token, ApptimizeOptions options, Runnable callback, Properties properties) {
        if (pendingState != null || (agent != null && !agent.isShutdown())) {
            ApptimizeLog.warningAlways(logTag, appKey);
            return;
        }
        if (metaDataLatch.getCount() == 0) {
            metaDataLatch = new CountDownLatch(1);
        }
        applyOptions(options, OptionsContext.SETUP);
        InitTask task = new InitTask(appKey, context, properties, options, new PairingInfo(token, callback));
        pendingState = task;
        task.run();
    }

    /** Applies the options that act at once (the log level). */
    static void applyOptions(ApptimizeOptions options, OptionsContext optionsContext) {
        if (options != null) {
            ApptimizeLog.setLevel(options.getLogLevel());
        }
    }

    /** Method hooks are skipped while the kill switch is on. */
    static boolean shouldSkipHooks() {
        DeviceStateCache cache = stateChecker;
        return cache != null && cache.isEnabled();
    }

    /** Switches the SDK off in this process and releases a setup waiting for metadata. */
    static void disable() {
        DeviceStateCache cache = stateChecker;
        if (cache != null) {
            cache.setEnabled(true);
        }
        metaDataLatch.countDown();
    }
}
