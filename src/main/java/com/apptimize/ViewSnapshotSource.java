/*
 * Turns a matched change's named properties into bindings for one view, storing each value in the
 * shared map. resolveChild clears the map before applying, so only the latest matches remain. A
 * name with no binding for this view is logged and skipped, and a later change for the same
 * binding overwrites an earlier one.
 */
package com.apptimize;

import android.view.View;

import java.util.Map;

/** Puts the property values of the changes that match a view into its node's binding map. */
public class ViewSnapshotSource {
    private final ViewHandlerRegistry resolver;
    private final View view;
    private final Map<ViewBinding<?, ?, ?>, Object> bindings;

    public ViewSnapshotSource(ViewHandlerRegistry resolver, View view, Map<ViewBinding<?, ?, ?>, Object> bindings) {
        this.resolver = resolver;
        this.view = view;
        this.bindings = bindings;
    }

    void clear() {
        bindings.clear();
    }

    void apply(Flags change) {
        for (Map.Entry<String, Object> e : change.getProperties().entrySet()) {
            ViewBinding<?, ?, ?> binding = resolver.getBinding(view, e.getKey());
            if (binding != null) {
                bindings.put(binding, e.getValue());
            } else {
                ApptimizeLog.warning(ViewNodeBinder.logTag, e.getKey());
            }
        }
    }
}
