package com.apptimize;

import android.view.View;

/** Creates the visual editor's view nodes and hands them the registry, the view queue and the id forwarder. */
public class ViewAgentFactory {
    private final ViewHandlerRegistry resolver;
    private final ViewLifecycle lifecycle;
    private final IdForwarder dispatcher;
    private final ViewTracker hookRegistry;

    public ViewAgentFactory(ClassLoader loader, ViewHandlerRegistry resolver, ViewLifecycle lifecycle,
            IdForwarder dispatcher, AgentConfig config) {
        this.resolver = resolver;
        this.lifecycle = lifecycle;
        this.dispatcher = dispatcher;
        this.hookRegistry = new ViewTracker(this, loader, config);
    }

    public ViewTracker getHookRegistry() {
        return hookRegistry;
    }

    public ViewLifecycle getViewLifecycle() {
        return lifecycle;
    }

    public ViewHandlerRegistry getResolver() {
        return resolver;
    }

    public IdForwarder getDispatcher() {
        return dispatcher;
    }

    /** Views that are gone are left out of the tree. */
    public boolean isApplicable(View view) {
        return view.getVisibility() != View.GONE;
    }

    public ViewNode createNode(View view, ViewNodeBinder parent, int index) {
        ViewNodeBinder node = new ViewNodeBinder(view, parent, index, this);
        node.refreshChildren();
        return node;
    }
}
