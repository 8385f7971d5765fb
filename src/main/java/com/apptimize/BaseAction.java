package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** An action a variant applies (a payload or a dynamic variable), with its own targeting filters. */
public abstract class BaseAction implements ConfigNode, Subject, ExperimentValue {
    public static int loopFlag;
    public static String logTag = BaseAction.class.getSimpleName();
    static final String TYPE_KEY = "type";
    private final Environment environment;
    private final ExperimentSet experimentSet;

    protected BaseAction(Environment environment, ExperimentSet experimentSet) {
        this.environment = environment;
        this.experimentSet = experimentSet;
    }

    /** Reads an action, choosing its class by the type it was written with; an unknown type is kept as InvalidAction. */
    public static BaseAction fromJson(JSONObject json, AgentConfig config) throws JSONException {
        Environment environment = Environment.fromJson(json, config);
        ExperimentSet experimentSet = ExperimentSet.fromJson(json, config);
        String type = json.optString(TYPE_KEY);
        if (type.equals(SingleVariantAction.TYPE)) {
            return new SingleVariantAction(Flags.readJson(json), environment, experimentSet);
        }
        if (type.equals(TestMethodValue.TYPE)) {
            return new TestMethodValue(json.getString("field"), json.getString("fieldType"), json.getBoolean("required"),
                    environment, experimentSet);
        }
        if (type.equals(ValueListAction.TYPE)) {
            return ValueListAction.fromJson(json, environment, experimentSet);
        }
        return new InvalidAction(json, null);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(TYPE_KEY, getType());
        environment.writeTo(json);
        experimentSet.writeTo(json);
        populateJson(json);
        return json;
    }

    public abstract String getType();

    protected abstract void populateJson(JSONObject output) throws JSONException;

    /** Adds the payloads this action carries; a plain action carries none. */
    public void collectPayloads(List<Flags> collectedPayloads) {
    }

    /** A variable or test name as it appears in log messages. */
    public static String describe(String name) {
        return "'" + name + "'";
    }

    public static String formatName(String name) {
        return describe(name);
    }

    /** Key of a test or variable: prefix, optional scope and name. */
    public static String buildKey(String prefix, String scope, String name) {
        return prefix + (scope == null ? "" : scope + ".") + name;
    }

    @Override
    public List<FilterCondition> getExclusions() {
        return environment.getConditions();
    }

    @Override
    public List<FilterCondition> getInclusions() {
        return experimentSet.getConditions();
    }

    @Override
    public boolean accept(ExperimentHost host) {
        return host.accept(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        return Collections.emptyList();
    }
}
