/*
 * Represents one tracked screen as the top of its view-node tree. The root element built by
 * ViewInfoFactory is the first element of every path under this screen, so getSnapshot narrows the
 * changes to those that pass through it. The node tree is built lazily on first use and refreshed
 * whenever update swaps in a new snapshot. The snapshot field and the lazy node are guarded by the
 * record's monitor.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A tracked screen (activity, page or object): the root of its view-node tree and of its view paths. */
class ViewRecord implements TreeNode {
    private final JsonDataMap root;
    private final View rootView;
    private final ViewAgentFactory factory;
    private ViewSnapshot ids;
    private ViewNode node;

    ViewRecord(JsonDataMap root, View rootView, ViewSnapshot ids, ViewAgentFactory factory) {
        this.root = root;
        this.rootView = rootView;
        this.ids = ids;
        this.factory = factory;
    }

    static ViewRecord forActivity(Activity activity, ViewSnapshot ids, ViewAgentFactory factory) {
        return new ViewRecord(ViewInfoFactory.create(ViewInfoFactory.ACTIVITY, activity.getClass(), null),
                ViewUtils.getRootView(activity), ids, factory);
    }

    static ViewRecord forPage(TrackedPage page, Activity activity, View rootView, ViewSnapshot ids, ViewAgentFactory factory) {
        return new ViewRecord(ViewInfoFactory.create(ViewInfoFactory.PAGE, page.getTarget().getClass(),
                activity != null ? activity.getClass() : null), rootView, ids, factory);
    }

    static ViewRecord forObject(Object object, View rootView, Integer screenId, ViewSnapshot ids, ViewAgentFactory factory) {
        return new ViewRecord(ViewInfoFactory.create(ViewInfoFactory.OBJECT, object.getClass(), null, screenId),
                rootView, ids, factory);
    }

    @Override
    public synchronized ViewSnapshot getSnapshot() {
        // No ViewSnapshotSource is passed, so changes whose path ends at this screen's element are
        // only recorded, not applied to any view.
        return ids.resolveChild(root, null);
    }

    @Override
    public List<JsonDataMap> getChildNodes() {
        List<JsonDataMap> path = new ArrayList<JsonDataMap>();
        path.add(root);
        return path;
    }

    /**
     * Built once as child index 0 of this record, with its children filled in straight away.
     */
    private synchronized ViewNode node() {
        if (node == null) {
            node = new ViewNodeBinder(rootView, this, 0, factory);
            node.refreshChildren();
        }
        return node;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return node().toJson();
    }

    /** Applies the changes of the given snapshot to the screen's views. */
    void update(ViewSnapshot snapshot) {
        // The snapshot is swapped under the lock and the refresh runs outside it; node() creates
        // the tree first if nothing has built it yet.
        synchronized (this) {
            ids = snapshot;
        }
        node().refreshChildren();
    }
}
