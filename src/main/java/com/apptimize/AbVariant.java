/*
 * Holds one A/B test variant (its test and variant ids and names, revision, index, optional start
 * time, actions and two condition sets) and converts it to and from a JSON object. fromJson builds
 * each action with BaseAction.fromJson and lets Environment and ExperimentSet read their own parts
 * of the same object. toJson writes the same keys back. As a ConfigNode its children are its
 * actions. As a Subject its exclusions come from the Environment and its inclusions from the
 * ExperimentSet.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One variant of an A/B test with its actions and targeting filters (also known to callers as Variant). */
public class AbVariant implements ConfigNode, Subject {
    private final long testId;
    private final String testName;
    private final long variantId;
    private final String variantName;
    private final long revision;
    private final int variantIndex;
    private final Long startTime;
    private final List<BaseAction> actions;
    private final Environment environment;
    private final ExperimentSet experimentSet;

    public AbVariant(long testId, String testName, long variantId, String variantName, long revision, int variantIndex,
                     Long startTime, List<BaseAction> actions, Environment environment, ExperimentSet experimentSet) {
        this.testId = testId;
        this.testName = testName;
        this.variantId = variantId;
        this.variantName = variantName;
        this.revision = revision;
        this.variantIndex = variantIndex;
        this.startTime = startTime;
        // The list is wrapped in a read-only view, so getActions callers cannot change it through
        // this object.
        this.actions = Collections.unmodifiableList(actions);
        this.environment = environment;
        this.experimentSet = experimentSet;
    }

    public static AbVariant fromJson(JSONObject json, AgentConfig conf) throws JSONException {
        List<BaseAction> actions = new ArrayList<>();
        JSONArray array = json.optJSONArray("actions");
        // The null check in the loop condition turns a missing or non-array "actions" key into an
        // empty action list instead of an error.
        for (int i = 0; array != null && i < array.length(); i++) {
            actions.add(BaseAction.fromJson(array.getJSONObject(i), conf));
        }
        // testId, testName, variantId and variantName are required, and getLong/getString throw
        // JSONException without them. revision falls back to 0 and variantIndex to -1, and
        // startTime stays null when the key is absent.
        return new AbVariant(json.getLong("testId"), json.getString("testName"), json.getLong("variantId"),
                json.getString("variantName"), json.optLong("revision"), json.optInt("variantIndex", -1),
                json.has("startTime") ? json.getLong("startTime") : null, actions,
                Environment.fromJson(json, conf), ExperimentSet.fromJson(json, conf));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("testId", testId).put("testName", testName).put("variantId", variantId)
                .put("variantName", variantName).put("revision", revision).put("variantIndex", variantIndex);
        // startTime is left out when null, so reading the JSON back with fromJson gives null again
        // rather than 0.
        if (startTime != null) {
            json.put("startTime", startTime.longValue());
        }
        JSONArray array = new JSONArray();
        for (BaseAction action : actions) {
            array.put(action.toJson());
        }
        json.put("actions", array);
        // Environment and ExperimentSet write into the same object as the variant's own keys,
        // which matches fromJson passing them the whole object.
        environment.writeTo(json);
        experimentSet.writeTo(json);
        return json;
    }

    /**
     * Returns the same value as getVariantId.
     */
    public long getId() {
        return variantId;
    }

    public long getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    public long getVariantId() {
        return variantId;
    }

    public String getVariantName() {
        return variantName;
    }

    public long getRevision() {
        return revision;
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public Long getStartTime() {
        return startTime;
    }

    public List<BaseAction> getActions() {
        return actions;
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
        // Double dispatch: the host's accept overload for AbVariant decides the result.
        return host.accept(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        // A fresh list on each call, so changes to it do not reach the stored actions.
        return new ArrayList<ConfigNode>(actions);
    }
}
