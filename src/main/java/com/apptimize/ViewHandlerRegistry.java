package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** All bindable view properties (ViewBindings) and the view methods bound to them. */
public class ViewHandlerRegistry {
    static final String TAG = ViewHandlerRegistry.class.getSimpleName();
    private final List<ViewBinding<?, ?, ?>> bindings = new ArrayList<>();
    private final Map<Method, ViewBinding<?, ?, ?>> byMethod = new HashMap<>();
    ViewAgentFactory factory;

    public void add(ViewBinding<?, ?, ?> binding) {
        bindings.add(binding);
    }

    /** The factory that creates the view nodes the bound methods report to. */
    public void add(ViewAgentFactory factory) {
        this.factory = factory;
    }

    public void register(ViewBinding<?, ?, ?> binding, Method method) {
        binding.addMethod(method);
        byMethod.put(method, binding);
    }

    /** The binding a view method was bound to, or null. */
    public ViewBinding<?, ?, ?> getBinding(Method method) {
        return byMethod.get(method);
    }

    /** The binding of that name that applies to the view, or null. */
    public ViewBinding<?, ?, ?> getBinding(View view, String name) {
        for (ViewBinding<?, ?, ?> binding : bindings) {
            if (binding.getName().equals(name) && binding.getViewAccessor().getViewClass().isInstance(view)) {
                return binding;
            }
        }
        return null;
    }

    /** The current value of every property that applies to the view, as JSON. */
    public JSONArray getPropertyConfigs(View view) {
        JSONArray configs = new JSONArray();
        for (ViewBinding<?, ?, ?> binding : bindings) {
            if (!binding.getViewAccessor().getViewClass().isInstance(view)) {
                continue;
            }
            try {
                JSONObject json = binding.readAsJson(view);
                if (json != null) {
                    configs.put(json);
                }
            } catch (JSONException | BindingException e) {
                ApptimizeLog.warning(TAG, binding.getName(), e);
            }
        }
        return configs;
    }
}
