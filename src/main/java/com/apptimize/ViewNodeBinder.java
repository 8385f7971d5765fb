/*
 * Binds one Android View, held weakly, to a node in a tree that tracks view snapshots, property
 * bindings and actions. The constructor takes the resolver, lifecycle and dispatcher from the
 * ViewAgentFactory. refresh asks the parent's snapshot to resolve this view's path, then refreshes
 * children, forwards matched element ids, stores the snapshot's actions and registers a layout
 * listener. scanChildren and rebuildChildren rebuild child nodes from a ViewGroup's children,
 * while updateIfNeeded rewrites bound values on nodes that dropped out of the tree. toJson
 * serialises geometry, class, path, click actions, property configs with current bound values, and
 * all children recursively.
 */
package com.apptimize;

import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewNodeBinder implements ViewNode {
    /**
     * Tag passed to every log call in this class.
     */
    static final String logTag = ViewNodeBinder.class.getSimpleName();

    /**
     * Key and message table indexed throughout the class, filled once by the static initializer.
     */
    static final String[] strings;

    // Decodes the obfuscated string constants.
    static {
        String[] values = {
            "", "", "", "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "", "", ""
        };
        // Each character is XORed with a mask that repeats every five positions, and every result
        // is interned.
        for (int n = 0; n < values.length; n++) {
            char[] chars = values[n].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 87;
                        break;
                    case 1:
                        mask = 125;
                        break;
                    case 2:
                        mask = 31;
                        break;
                    case 3:
                        mask = 24;
                        break;
                    default:
                        mask = 88;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            values[n] = new String(chars).intern();
        }
        strings = values;
    }

    /**
     * Supplies the resolver, lifecycle and dispatcher, and creates the child nodes in
     * scanChildren.
     */
    private final ViewAgentFactory agentFactory;

    /**
     * Replaced as a whole by refreshChildren and rebuildChildren, never edited in place.
     */
    private List<ViewNode> children;
    /**
     * Weak, so the node does not keep the view alive; every method that needs the view checks for
     * null first.
     */
    private final WeakReference<View> viewRef;
    private final IdForwarder dispatcher;
    /**
     * Used without a null check by buildSnapshot and getChildNodes, so it must be set whenever the
     * view is still reachable.
     */
    private TreeNode parent;

    /**
     * Once true, setParams keeps the old parent and index, and updateIfNeeded skips this subtree
     * unless forced.
     */
    private boolean frozen = false;
    /**
     * Position of the view in its parent ViewGroup; it goes into the view path and the log text.
     */
    private Integer index;

    /**
     * Replaced by the snapshot's actions on each applied snapshot and scanned by runStartActions
     * and runEndActions.
     */
    private List<ActionEntry> actions = new ArrayList<ActionEntry>();

    /**
     * Maps each binding to the value that should be in the view; read by applyValues and
     * applyBindings, and checked by scheduleBinding.
     */
    Map<ViewBinding<?, ?, ?>, Object> bindings;
    ViewSnapshot snapshot;
    private Integer snapshotId = null;
    final ViewHandlerRegistry resolver;
    private final ViewLifecycle lifecycle;

    // True if currently applying a binding change.
    boolean updating = false;

    // Bindings pending for this node.
    private Set<ViewBinding<?, ?, ?>> pendingBindings = new HashSet<ViewBinding<?, ?, ?>>();

    /**
     * The snapshot starts empty, so a first refresh whose result is also empty is skipped
     * entirely.
     */
    public ViewNodeBinder(final View view, TreeNode parent, Integer initialIndex, ViewAgentFactory agentFactory) {
        this.viewRef = new WeakReference<View>(view);
        this.parent = parent;
        this.index = initialIndex;
        this.bindings = new HashMap<ViewBinding<?, ?, ?>, Object>();

        this.agentFactory = agentFactory;
        this.resolver = this.agentFactory.getResolver();
        this.lifecycle = this.agentFactory.getViewLifecycle();
        this.dispatcher = this.agentFactory.getDispatcher();

        this.children = new ArrayList<ViewNode>();
        this.snapshot = ViewSnapshot.empty();
    }

    /**
     * Refreshes ourselves and also rebuilds the whole subtree.
     */
    @Override
    public void refreshChildren() {
        // Refreshing first puts the new snapshot in place before child nodes are created with this
        // node as parent; the old children are dropped without the binding pass that
        // rebuildChildren runs.
        refresh();
        List<ViewNode> newChildren = scanChildren();
        this.children = newChildren;
    }

    /**
     * Set the parameters of this view node.
     */
    @Override
    public void setParams(TreeNode newParent, Integer newIndex) {
        if (!this.frozen) {
            this.parent = newParent;
            this.index = newIndex;
        }
        // Refresh runs even when frozen, so a frozen node re-resolves its snapshot using its old
        // parent and index.
        this.refresh();
    }

    /**
     * Prevent future configuration/parameter changes.
     */
    @Override
    public void freeze() {
        this.frozen = true;
    }

    private ViewSnapshot buildSnapshot() {
        final View view = viewRef.get();
        // A collected view gives an empty snapshot, which applySnapshot ignores if the current one
        // is empty too.
        if (view == null) {
            return ViewSnapshot.empty();
        }
        JsonDataMap path = this.createViewPath(view);
        ViewSnapshotSource source = new ViewSnapshotSource(this.resolver, view, this.bindings);
        // The result depends on the parent's current snapshot, so a parent must be refreshed
        // before its children, which applySnapshot does.
        return parent.getSnapshot().resolveChild(path, source);
    }

    /**
     * Update the cached/pending view properties.
     */
    @Override
    public void refresh() {
        applySnapshot(buildSnapshot());
    }

    private void applySnapshot(ViewSnapshot newSnapshot) {
        // Nothing to do if both the old and the new snapshot are empty.
        if (this.snapshot.isEmpty() && newSnapshot.isEmpty()) {
            return;
        }
        // The message uses the old snapshot's match count, because the snapshot is replaced only
        // afterwards; index 2 with 3 old matches gives the prefix, "2", the separator and "3".
        String elementDetails = strings[4];
        elementDetails += this.index;
        elementDetails += strings[2];
        elementDetails += this.snapshot.getMatches().size();
        Analytics.logView(elementDetails, this.viewRef.get());

        // Assigned before the children refresh, because each child's buildSnapshot reads this
        // node's snapshot through getSnapshot.
        this.snapshot = newSnapshot;

        for (ViewNode vn : this.children) {
            vn.refresh();
        }

        // Every applied snapshot forwards all its match ids again, so refreshing twice forwards
        // the same ids twice.
        for (ElementRecord record : this.snapshot.getMatches()) {
            Analytics.logElement(strings[3], record);
            dispatcher.forwardId(record.getId());
        }

        this.actions = this.snapshot.getActions();

        // A new LayoutListener is registered on every applied snapshot.
        postLayoutUpdate();
        snapshotId = newSnapshot.getId();
    }

    /**
     * Produce JSON data that describes this ViewNode and all children.
     */
    @Override
    public JSONObject toJson() throws JSONException {
        return buildJson();
    }

    /** Rebuild list of ViewNode children for this node. */
    protected List<ViewNode> scanChildren() {
        // Stays empty when the view is gone or is not a ViewGroup.
        final List<ViewNode> result = new ArrayList<ViewNode>();
        final View view = viewRef.get();
        if (view == null) {
            return result;
        }

        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;

            // The child count is read once, and the index passed on is the position in the group
            // including skipped children; if only children 0 and 2 apply, the nodes get indices 0
            // and 2.
            for (int i = 0, c = group.getChildCount(); i < c; i++) {
                if (!this.agentFactory.isApplicable(group.getChildAt(i)) ) {
                    continue;
                }
                result.add(this.agentFactory.createNode(group.getChildAt(i), this, i));
            }
        }
        return result;
    }

    /** Rebuild the current ViewNode children for this node. */
    @Override
    public void rebuildChildren() {
        // The old list is kept so that nodes which dropped out can still get their binding pass.
        final List<ViewNode> oldChildren = this.children;
        this.children = scanChildren();

        // Old children that are no longer part of the tree get their bindings cleared.
        final Set<TreeNode> appliedTreeNodes = new HashSet<TreeNode>();
        // Holds the new descendants; old nodes not in this set run their binding pass in
        // updateIfNeeded.
        collectNodes(appliedTreeNodes);

        for (final ViewNode node : oldChildren) {
            // andForce is false, so frozen old nodes and their subtrees are skipped.
            node.updateIfNeeded(false, appliedTreeNodes);
        }
    }

    /** Collect all descendant nodes of this node. */
    @Override
    public void collectNodes(final Set<TreeNode> nodes) {
        // Depth first; this node itself is not added, only its descendants.
        for (ViewNode view : this.children) {
            nodes.add(view);
            view.collectNodes(nodes);
        }
    }

    private JSONObject buildJson() throws JSONException {
        // The lifecycle hook runs even when the view has been collected.
        this.lifecycle.beforeBuildJson();

        final View view = viewRef.get();
        if (view == null) {
            // A collected view serialises as an empty object, which still takes a slot in the
            // parent's children array.
            return new JSONObject();
        }

        final JSONObject json = buildViewJson(view);

        JSONArray bindingConfigs = this.resolver.getPropertyConfigs(view);
        // Fills each config object in place with its current value before the array is stored in
        // the result.
        applyValues(view, bindingConfigs);
        // Views without any property configs are still serialised, but the class name is logged.
        if (bindingConfigs.length() == 0) {
            ApptimizeLog.verboseAlways(logTag, strings[6] + view.getClass().getName());
        }

        JSONArray childArray = new JSONArray();
        for (TreeNode child : this.children) {
            // Recurses, so the whole subtree is serialised, including empty objects for collected
            // views.
            childArray.put(child.toJson());
        }
        json.put(strings[7], childArray);
        json.put(strings[8], bindingConfigs);

        return json;
    }

    private void applyValues(View view, JSONArray bindingConfigs) throws JSONException {
        for (int i=0; i < bindingConfigs.length(); i++) {
            JSONObject property = bindingConfigs.getJSONObject(i);
            // The binding is looked up by the name stored in the config, so each config entry maps
            // to at most one binding.
            ViewBinding binding = this.resolver.getBinding(view, property.getString(strings[19]));

            Object value;
            // containsKey tells a bound null apart from no binding; without a binding the config's
            // own default value is copied into the result field.
            if(this.bindings.containsKey(binding)) {
                value = this.bindings.get(binding);

            } else {
                value = property.get(strings[20]);
            }
            property.put(strings[21], value);
        }
    }

    @Override public ViewSnapshot getSnapshot() {
        return this.snapshot;
    }

    @Override public List<JsonDataMap> getChildNodes() {
        final View view = viewRef.get();
        if (view == null) {
            return new ArrayList<JsonDataMap>();
        }

        // The path list is the parent's list plus this view's path, ordered from root to this
        // node; the parent must return a list that supports add.
        List<JsonDataMap> result = parent.getChildNodes();
        result.add(this.createViewPath(view));

        return result;
    }

    protected JsonDataMap createViewPath(View view) {
        // A path step is the view class plus this node's index under a fixed key.
        return MapValidator.build(view.getClass(), strings[5], this.index);
    }

    private JSONObject buildViewJson(View view) throws JSONException {
        // Reported x and y are the view's left and top plus the point from getScreenLocation.
        Point loc = ViewUtils.getScreenLocation(view);
        final JSONObject config = new JSONObject();
        config.put(strings[12], view.getLeft() + loc.x);
        config.put(strings[18], view.getClass().getName());

        config.put(strings[11], JsonDataMap.toJsonArray(getChildNodes()));

        config.put(strings[10], getClickActions(view));
        config.put(strings[15], buildChildJson(view));
        config.put(strings[9], view.getWidth());
        config.put(strings[14], view.getTop() + loc.y);
        config.put(strings[17], view.getHeight());
        config.put(strings[16], ViewUtils.isHidden(view));

        if (view instanceof ViewGroup) {
            // The subtree is serialised only for ViewGroups and only on API level 18
            // (JELLY_BEAN_MR2) or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                config.put(strings[13], ViewTreeSerializer.serialize((ViewGroup) view));
            }
        }

        return config;
    }

    private JSONObject buildChildJson(View view) {
        return new ChildJsonBuilder(this, view);
    }

    protected JSONArray getClickActions(View view) {
        JSONArray actions = new JSONArray();
        // Only clickable views get an action; others get an empty array.
        if (view.isClickable()) {
            actions.put(strings[23]);
        }

        return actions;
    }

    /**
     * If not frozen or forced, traverse all bindings and ensure their values
     * are set properly in the view.
     */
    @Override
    public void updateIfNeeded(boolean andForce, Set<TreeNode> appliedTreeNodes) {
        // A frozen node skips its whole subtree unless forced; children always get andForce false,
        // so forcing reaches only this node.
        if (this.frozen && !andForce) {
            return;
        }

        // A node missing from the set runs clearBindings, which goes through applyBindings with
        // nothing skipped.
        if (!appliedTreeNodes.contains(this)) {
            clearBindings();
        }

        for (final ViewNode child : this.children) {
            child.updateIfNeeded(false, appliedTreeNodes);
        }
    }

    private void clearBindings() {
        // An empty skip set means every entry in the bindings map is considered.
        applyBindings(Collections.<ViewBinding>emptySet());
    }

    /**
     * Write the current binding values to the view where they differ.
     *
     * @param skipBindings all bindings that should not be updated.
     */
    @SuppressWarnings("unchecked")
    private void applyBindings(final Collection<ViewBinding> skipBindings) {
        // The lifecycle hook runs before the view check, so it fires even for a collected view.
        this.lifecycle.beforeApplyBindings();

        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        // The old flag is saved and restored rather than reset to false, so a nested call leaves
        // an outer update marked; finally restores it on every exit.
        final boolean oldUpdating = updating;
        updating = true;
        try {
           if (bindings.isEmpty()) {
                return;
            }

            for (final Map.Entry<ViewBinding<?, ?, ?>, Object> binding : this.bindings.entrySet()) {
                final ViewBinding key = binding.getKey();
                if (skipBindings.contains(key)) {
                    continue;
                }

                // Defaults to true, so if reading the view fails the bound value is written anyway
                // after the warning.
                boolean shouldApply = true;
                try {
                    final Object viewValue = key.readFromView(view);
                    // Values already equal to the view's are not written again.
                    shouldApply = !JsonUtils.isEqual(viewValue, binding.getValue());
                } catch (BindingException e) {
                    ApptimizeLog.warning(logTag, strings[1] + key.getName(), e);
                } catch (JSONException e) {
                    ApptimizeLog.warning(logTag, strings[0] + key.getName(), e);
                }

                if (shouldApply) {
                    key.writeToView(view, binding.getValue());
                }
           }
        } finally {
            updating = oldUpdating;
        }
    }

    /**
     * Schedule a binding update for a particular bound view property.
     */
    private void scheduleBinding(final ViewBinding binding) {
        // Throws IllegalStateException when called off the main thread.
        if (!DeviceEnvironment.isOnMainThread()) throw new IllegalStateException(strings[25]);
        // Only bindings already present in the map get scheduled.
        if (!this.bindings.containsKey(binding)) {
            return;
        }

        final View view = viewRef.get();
        if (view == null) {
            return;
        }

        // The runnable holds a strong reference to the view until the lifecycle runs it.
        this.lifecycle.post(new BindingRunnable(this, binding, view));
    }

    private void postLayoutUpdate() {
        final View view = viewRef.get();
        if (view == null) {
            return;
        }
        // A new listener is added on each call; none is removed here.
        this.lifecycle.addLayoutListener(view, new LayoutListener(this, view));
    }

    /**
     * Add new view binding that this ViewAgent is responsible for.
     *
     * @param binding binding to add
     * @param viewMethod the view method that is used in this binding.
     */
    @Override
    public void addBinding(ViewBinding binding, Method viewMethod) {
        // Bindings reported while this node is writing values are ignored, so writeToView cannot
        // re-enter here.
        if (this.updating) {
            return;
        }

        // Guards against re-entrant addBinding for the same binding during scheduling or refresh;
        // the finally block removes it so later calls proceed.
        if (pendingBindings.contains(binding)) {
            return;
        }

        try {
            pendingBindings.add(binding);

            // The instrumentation hook runs only while SecurityConfig.jsonReady is set.
            if (SecurityConfig.jsonReady) {
                Instrumentation.onBinding(binding, viewMethod);
            }
            scheduleBinding(binding);

            // Refresh runs after scheduling so the snapshot reflects the new binding.
            refresh();
        } finally {
            pendingBindings.remove(binding);
        }
    }

    /**
     * Gives subclasses the same weak reference, so they must also check for null.
     */
    protected WeakReference<View> getViewRef() {
        return viewRef;
    }

    @Override
    public void runStartActions() {
        for (ActionEntry entry: this.actions) {
            // Forwards the id of each action from the last applied snapshot whose trigger equals
            // the start key.
            if (entry.getTrigger().equals(strings[24])) {
                this.dispatcher.forwardIdString(entry.getId());
            }
        }
    }

    @Override
    public void runEndActions() {
        for (ActionEntry entry: this.actions) {
            // Same as runStartActions, but for actions whose trigger equals the end key.
            if (entry.getTrigger().equals(strings[22])) {
                this.dispatcher.forwardIdString(entry.getId());
            }
        }
    }
}
