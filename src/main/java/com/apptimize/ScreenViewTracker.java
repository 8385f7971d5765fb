/*
 * Keeps one ViewRecord and one info list per activity, tracked page and other page object, each in
 * its own ViewStore, creating each on first request and reusing it after that. The constructor
 * wires the binding registry, the view agent bridge and the SessionRecorder, then registers
 * callbacks with the activity listener, the server message handler, the experiment manager and,
 * when method hooks are active, the hook registry. Those callbacks and package helpers reach the
 * private methods through the static call* methods. Most work is posted to the ViewLifecycle queue
 * or to the main thread, and the getters check the thread and the activity through the queue
 * before touching the stores.
 */
package com.apptimize;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenViewTracker
{
    /**
     * Entries are used by index: 0, 1 and 5 name the root info for activities, pages and objects,
     * 2 and 3 are keys read in applyConfig, and 4 is its log message.
     */
    private static final String[] lookupStrings = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    static final String TAG = ScreenViewTracker.class.getSimpleName();

    private final ViewStore<Activity> activityViews = new ViewStore<Activity>(true);

    final ViewStore<Object> objectViews = new ViewStore<Object>(true);

    /**
     * Not final, unlike the other two stores.
     */
    ViewStore<TrackedPage> pageViews = new ViewStore<TrackedPage>(false);

    private PageEventTracker events;

    private final IdForwarder callbacks;

    final ViewAgentFactory bridge;

    /**
     * Weak keys, so an entry goes away once its page object is no longer strongly reachable; each
     * value is the shouldTrack result when the page was remembered.
     */
    final Map<Object, Boolean> visibilityMap = new WeakHashMap<Object, Boolean>();

    private ViewHandlerRegistry listeners;

    /**
     * When set, only activities accepted by {@link DeviceEnvironment#isExplicitlyEnabled} are tracked.
     */
    final boolean useFilter;

    final SessionRecorder sessionRecorder;

    ImageLoader store;

    final ExperimentManager reporter;
    final ViewLifecycle queue;

    /**
     * Taken once at construction and passed to every ViewRecord factory; applyConfig also reads
     * its index.
     */
    ViewSnapshot idProvider;

    public ScreenViewTracker(ClassLoader loader, ActivityListener activityEvents, ServerMessageHandler remoteAction, AgentConfig agentConfig, ExperimentManager experimentsEvents,
                 ViewLifecycle queue, ImageLoader store, boolean filterActivities)
    {
        boolean LOG = ViewLifecycle.debug;
        this.idProvider = ViewSnapshot.current();
        this.queue = queue;
        this.store = store;
        this.reporter = experimentsEvents;

        // The page event callback is given this tracker before construction has finished.
        events = new PageEventTracker(queue, agentConfig);
        events.setCallback(new PageEventCallback(this));

        listeners = new ViewHandlerRegistry();

        callbacks = new IdForwarder(this);

        // The registry is created first because the bridge receives it; the bridge is then added
        // to it ahead of the library bindings.
        bridge = new ViewAgentFactory(loader, listeners, queue, callbacks, agentConfig);
        useFilter = filterActivities;
        listeners.add(bridge);
        initLibraries(listeners, store);

        // Built before the handlers below are registered and before the store is given it, so
        // callbacks that reach it find it set.
        sessionRecorder = new SessionRecorder(this, remoteAction, agentConfig.getSettings(),
                                 queue);

        if (activityEvents != null) {
            activityEvents.handleSession(new ActivityEventHandler(this));
        }
        if (remoteAction != null) {
            remoteAction.setResponseHandler(new ServerMessageCallback(this));
        }

        store.setSessionRecorder(sessionRecorder);

        // If a config is already active at startup it is applied now without forcing; later
        // changes arrive through ExperimentUpdateListener.
        if (experimentsEvents.getActiveSnapshot() != null) {
            postRefresh(false);
        }

        experimentsEvents.addExperimentListener(new ExperimentUpdateListener(this));

        if (MethodHooks.isActive())
        {
            if (activityEvents != null) {
                activityEvents.handleState(new ViewEventListener(this));
            }
            bridge.getHookRegistry().addListener(new HookCallback(this));
        }
        if (LOG) {
            ApptimizeLog.mode++;
        }
    }

    // Strings are stored XOR-encoded with a five-value key
    private static String decode(String encoded)
    {
        // XOR with the same key restores the input, so this loop both encodes and decodes; the
        // result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 13;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static void initLibraries(ViewHandlerRegistry listeners, ImageLoader store)
    {
        // Resources are fetched once and shared by the resource and image-resource bindings.
        Resources res = store.getResources();
        ResourceBindings.register(listeners, res);
        ImageResourceBindings.register(listeners, res, store);
        ViewBindings.register(listeners);
        LayoutBindings.register(listeners);
        TextBindings.register(listeners);
        ListBindings.register(listeners);
        AutoCompleteBindings.register(listeners);
        MenuBindings.register(listeners);
        WidgetBindings.register(listeners);
        ContainerBindings.register(listeners);
        ScrollBindings.register(listeners);
        ImageBindings.register(listeners, store);
    }

    private void postRefresh(final boolean forceApply)
    {
        // Runs later on the queue; forceApply is handed to RefreshTask unchanged.
        this.queue.post(new RefreshTask(this, forceApply));
    }

    public JSONArray buildViewJson(Activity activity) throws JSONException
    {
        boolean LOG = ViewLifecycle.debug;
        this.queue.checkActivity(activity);
        this.queue.checkThread();

        JSONArray json = new JSONArray();
        // When the activity is filtered out, the result is an empty array. Otherwise the
        // activity's record comes first, followed by the page records.
        if (shouldTrack(activity)) {
            json.put(getActivityView(activity).toJson());
            for (ViewRecord view : pageViews.getViews()) {
                json.put(view.toJson());
                if (LOG) {
                    break;
                }
            }
        }
        return json;
    }

    final ViewRecord getActivityView(Activity activity)
    {
        this.queue.checkActivity(activity);
        this.queue.checkThread();
        // Cached per activity, so repeated calls return the same record.
        ViewRecord view = activityViews.getView(activity);
        if (view != null) {
            return view;
        }

        view = ViewRecord.forActivity(activity, idProvider, bridge);

        activityViews.putView(activity, view);

        return view;
    }

    private ViewRecord getPageView(Activity activity, TrackedPage page, View rootView)
    {
        this.queue.checkThread();
        // Keyed by the TrackedPage, not by its target.
        final ViewRecord existingView = pageViews.getView(page);
        if (existingView != null) {
            return existingView;
        }

        final ViewRecord newView = ViewRecord.forPage(page, activity, rootView, idProvider, bridge);

        pageViews.putView(page, newView);

        return newView;
    }

    final ViewRecord getObjectView(Object page, View rootView, Integer screenId)
    {
        this.queue.checkThread();
        final ViewRecord existingView = objectViews.getView(page);
        if (existingView != null) {
            return existingView;
        }

        final ViewRecord newView = ViewRecord.forObject(page, rootView,
                                                screenId, idProvider, bridge);

        objectViews.putView(page, newView);

        return newView;
    }

    final List<JsonDataMap> getActivityViewInfos(Activity activity)
    {

        this.queue.checkActivity(activity);
        this.queue.checkThread();
        final List<JsonDataMap> activityInfos = activityViews.getInfos(activity);

        if (activityInfos != null) {
            return activityInfos;
        }

        // The second class is null because an activity has no host class; pages pass their
        // activity's class instead.
        JsonDataMap root = ViewInfoFactory.create(lookupStrings[0], activity.getClass(), null);

        final ActivityViewInfoList filterInfo = new ActivityViewInfoList(this, root);
        // The filter list itself is cached, so later calls return the same list object.
        activityViews.putInfos(activity, filterInfo);

        return filterInfo;
    }

    private List<JsonDataMap> getPageViewInfos(Activity activity, TrackedPage page)
    {
        this.queue.checkThread();
        final List<JsonDataMap> existingInfo = pageViews.getInfos(page);
        if (existingInfo != null) {
            return existingInfo;
        }

        JsonDataMap root = ViewInfoFactory.create(lookupStrings[1], page.getTarget().getClass(), activity.getClass());

        final PageViewInfoList filterInfo = new PageViewInfoList(this, root);
        pageViews.putInfos(page, filterInfo);

        return filterInfo;
    }

    private List<JsonDataMap> getObjectViewInfos(Object page, Integer screenId)
    {
        this.queue.checkThread();
        final List<JsonDataMap> existingInfo = objectViews.getInfos(page);
        if (existingInfo != null) {
            return existingInfo;
        }

        JsonDataMap root = ViewInfoFactory.create(lookupStrings[5], page.getClass(), null, screenId);

        final ObjectViewInfoList filterInfo = new ObjectViewInfoList(this, root);
        objectViews.putInfos(page, filterInfo);

        return filterInfo;
    }

    public List<Object> getPageObjects()
    {
        boolean LOG = ViewLifecycle.debug;
        final List<Object> pages = new ArrayList<Object>();
        for (TrackedPage page : pageViews.getKeys()) {
            pages.add(page.getTarget());
            if (LOG) {
                break;
            }
        }
        return pages;
    }

    /**
     * A new list each call, with activity records first, then page records, then object records.
     */
    final List<ViewRecord> getAllViews()
    {
        final List<ViewRecord> views = new ArrayList<ViewRecord>();
        views.addAll(activityViews.getViews());
        views.addAll(pageViews.getViews());
        views.addAll(objectViews.getViews());

        return views;
    }

    final void reload()
    {
        // Pending queue work is dropped before a forced refresh is posted.
        this.queue.cancelAll();
        postRefresh(true);
    }

    final void resetAsync()
    {
        // Unlike postRefresh, this goes to the main thread rather than to the queue.
        this.queue.postOnMain(new ResetTask(this));
    }

    private void applyConfig(final Activity activity, JSONObject args)
    {
        this.queue.checkActivity(activity);
        this.queue.checkThread();
        // The label is set first, so it stays set even when the flags fail to parse; a missing key
        // gives "".
        sessionRecorder.setLabel(args.optString(lookupStrings[3]));

        try {

            // getJSONArray throws when the key is missing; the catch logs it and skips loading,
            // and the refresh below still runs.
            JSONArray jsonFlags = args.getJSONArray(lookupStrings[2]);
            final List flags = Flags.fromJson(jsonFlags);

            // The index is captured now and carried by the runnable that runs once loadUris
            // finishes with the flags.
            Integer index = idProvider.getIndex();
            store.loadUris(flags, new StyleUpdateRunnable(this, index, flags));
        }
        catch (JSONException e) {
            ApptimizeLog.infoAlways(TAG, lookupStrings[4], e);
        }

        sessionRecorder.refresh();
    }

    private void applyJson(JSONObject args)
    {
        sessionRecorder.applyChanges(args);
    }

    private void attachListeners(final ViewRecord view, View rootView)
    {
        this.queue.checkThread();
        final ViewTreeObserver observer = rootView.getViewTreeObserver();

        if (observer != null) {

            // Every call adds another layout listener and scroll listener to the observer; the
            // scroll one triggers flush.
            observer.addOnGlobalLayoutListener(new LayoutChangeListener(this));

            observer.addOnScrollChangedListener(new ScrollListener(this));
        }

        // A null view still gets the listeners and the refresh.
        if (view != null) {
            view.update(idProvider);
        }

        sessionRecorder.refresh();
    }

    final void flush()
    {
        sessionRecorder.refresh();
    }

    private void onActivityVisible(final Activity activity)
    {
        // The queue learns the activity is shown before the task that depends on it is posted.
        queue.activityShown(activity);
        this.queue.post(new ActivityVisibleTask(this));
    }

    final void clearActivityViews(Activity activity)
    {
        final List<JsonDataMap> activityInfos = activityViews.getInfos(activity);
        if (activityInfos != null) {
            // Only runs when infos were already created for this activity; nothing new is created
            // here.
            reporter.queueRemovals(activityInfos);
        }
    }

    final void onActivityHidden(final Activity activity)
    {
        queue.activityHidden(activity);
    }

    private void rememberVisibility(Object page, Activity activity)
    {
        visibilityMap.put(page, shouldTrack(activity));
    }

    private void clearObjectViews(Object page)
    {
        List<JsonDataMap> filterInfos = objectViews.getInfos(page);

        if (filterInfos != null) {
            // Queues updates, whereas removeObjectViews queues removals for the same infos.
            reporter.queueUpdates(filterInfos);
        }
    }

    private void trackObjectView(Object page, View rootView, Integer screenId)
    {
        // Goes to the main thread, whereas trackPageView posts to the queue.
        this.queue.postOnMain(new FragmentVisibilityTask(this, page, rootView, screenId));
    }

    private void removeObjectViews(Object page)
    {
        final List<JsonDataMap> pageInfos = objectViews.getInfos(page);
        if (pageInfos != null) {
            reporter.queueRemovals(pageInfos);
        }
    }

    private void trackPageView(TrackedPage page, View rootView)
    {
        this.queue.post(new PageTrackTask(this, page, rootView));
    }

    private void removePageViews(TrackedPage page)
    {
        final List<JsonDataMap> pageInfos = pageViews.getInfos(page);
        if (pageInfos != null) {
            reporter.queueRemovals(pageInfos);
        }
        // Removals are queued at once, while PageRemovalTask runs later on the queue.
        this.queue.post(new PageRemovalTask(this, page));
    }

    final boolean shouldTrack(Activity activity)
    {
        // With the filter off, every activity is tracked.
        return !useFilter || DeviceEnvironment.isExplicitlyEnabled(activity);
    }

    // Entry points for the helper classes of this package
    static void callAttachListeners(ScreenViewTracker tracker, ViewRecord view, View rootView)
    {
        tracker.attachListeners(view, rootView);
    }

    static List callGetObjectViewInfos(ScreenViewTracker tracker, Object page, Integer screenId)
    {
        return tracker.getObjectViewInfos(page, screenId);
    }

    static ViewRecord callGetPageView(ScreenViewTracker tracker, Activity activity, TrackedPage page, View rootView)
    {
        return tracker.getPageView(activity, page, rootView);
    }

    static List callGetPageViewInfos(ScreenViewTracker tracker, Activity activity, TrackedPage page)
    {
        return tracker.getPageViewInfos(activity, page);
    }

    static void callOnActivityVisible(ScreenViewTracker tracker, Activity activity)
    {
        tracker.onActivityVisible(activity);
    }

    static void callRememberVisibility(ScreenViewTracker tracker, Object page, Activity activity)
    {
        tracker.rememberVisibility(page, activity);
    }

    static void callClearObjectViews(ScreenViewTracker tracker, Object page)
    {
        tracker.clearObjectViews(page);
    }

    static void callTrackObjectView(ScreenViewTracker tracker, Object page, View rootView, Integer screenId)
    {
        tracker.trackObjectView(page, rootView, screenId);
    }

    static void callRemoveObjectViews(ScreenViewTracker tracker, Object page)
    {
        tracker.removeObjectViews(page);
    }

    static void callTrackPageView(ScreenViewTracker tracker, TrackedPage page, View rootView)
    {
        tracker.trackPageView(page, rootView);
    }

    static void callRemovePageViews(ScreenViewTracker tracker, TrackedPage page)
    {
        tracker.removePageViews(page);
    }

    static void callApplyConfig(ScreenViewTracker tracker, Activity activity, JSONObject args)
    {
        tracker.applyConfig(activity, args);
    }

    static void callApplyJson(ScreenViewTracker tracker, JSONObject args)
    {
        tracker.applyJson(args);
    }

    static void callPostRefresh(ScreenViewTracker tracker, boolean forceApply)
    {
        // ServerMessageCallback.refresh calls this with true.
        tracker.postRefresh(forceApply);
    }
}
