/*
 * Holds a parsed experiment config and moves it between JSON and objects. fromJson builds flags,
 * code-block rules and experiments from optional keys plus a required version, and toJson writes
 * all of them back. The visitor methods walk the tree from this root into the experiments to find
 * variants. Its getters return unmodifiable views, so users of the config cannot change it through
 * them.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The experiment config the server sends, the root of the config tree: its version, the feature flags (name to
 * filter), the conditions and code-block rules, and one {@link TargetingConfig} per experiment.
 */
public class MessageParser implements ConfigNode, Entry {
    private final int version;
    private final Map<String, FilterCondition> attributes;
    private final List<FilterCondition> conditions;
    private final List<CodeBlockRule> codeBlockRules;
    private final List<TargetingConfig> experiments;

    public MessageParser(int version, Map<String, FilterCondition> attributes, List<FilterCondition> conditions,
                         List<CodeBlockRule> codeBlockRules, List<TargetingConfig> experiments) {
        this.version = version;
        // These are unmodifiable views, not copies: a caller that keeps and changes the passed
        // collections changes this config too, while fromJson passes fresh ones. A null argument
        // throws NullPointerException.
        this.attributes = Collections.unmodifiableMap(attributes);
        this.conditions = Collections.unmodifiableList(conditions);
        this.codeBlockRules = Collections.unmodifiableList(codeBlockRules);
        this.experiments = Collections.unmodifiableList(experiments);
    }

    public static MessageParser fromJson(JSONObject json, AgentConfig config) throws JSONException {
        Map<String, FilterCondition> attributes = new HashMap<String, FilterCondition>();
        JSONObject flags = json.optJSONObject("flags");
        // The iterator is null when flags is absent, so the loop body never runs and attributes
        // stays empty. Otherwise each flag name maps to its parsed filter.
        for (Iterator<String> keys = flags == null ? null : flags.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            attributes.put(key, FilterCondition.fromJson(flags.getJSONObject(key), config));
        }
        List<CodeBlockRule> rules = new ArrayList<CodeBlockRule>();
        JSONArray ruleArray = json.optJSONArray("codeBlocks");
        // A missing codeBlocks or experiments array gives an empty list. An element that is not an
        // object makes getJSONObject throw, which fails the whole parse.
        for (int i = 0; ruleArray != null && i < ruleArray.length(); i++) {
            rules.add(CodeBlockRule.fromJson(ruleArray.getJSONObject(i), config));
        }
        List<TargetingConfig> experiments = new ArrayList<TargetingConfig>();
        JSONArray experimentArray = json.optJSONArray("experiments");
        for (int i = 0; experimentArray != null && i < experimentArray.length(); i++) {
            experiments.add(TargetingConfig.fromJson(experimentArray.getJSONObject(i), config));
        }
        // version must be present: getInt throws JSONException when it is missing or not numeric.
        // The conditions are read by Environment.readConditions from the conditions key.
        return new MessageParser(json.getInt("version"), attributes,
                Environment.readConditions(json, "conditions", config), rules, experiments);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject flags = new JSONObject();
        for (Map.Entry<String, FilterCondition> entry : attributes.entrySet()) {
            flags.put(entry.getKey(), entry.getValue().toJson());
        }
        JSONArray rules = new JSONArray();
        for (CodeBlockRule rule : codeBlockRules) {
            rules.put(rule.toJson());
        }
        JSONArray experimentArray = new JSONArray();
        for (TargetingConfig experiment : experiments) {
            experimentArray.put(experiment.toJson());
        }
        // Every key is written with empty collections included, so a config without flags still
        // writes an empty flags object.
        return new JSONObject().put("version", version).put("flags", flags)
                .put("conditions", FilterCondition.toJsonArray(conditions)).put("codeBlocks", rules)
                .put("experiments", experimentArray);
    }

    @Override
    public int getVersion() {
        return version;
    }

    /** The experiments as JSON, what an upload of events reports against. */
    @Override
    public List<Object> getSnapshots() {
        // An experiment whose toJson fails is logged and left out, so this list can be shorter
        // than the experiment list. With no experiments it is empty.
        List<Object> snapshots = new ArrayList<Object>();
        for (TargetingConfig experiment : experiments) {
            try {
                snapshots.add(experiment.toJson());
            } catch (JSONException e) {
                ApptimizeLog.warningAlways(ExperimentStateManager.LOG_TAG, e.getMessage(), e);
            }
        }
        return snapshots;
    }

    public Map<String, FilterCondition> getAttributes() {
        return attributes;
    }

    public List<FilterCondition> getConditions() {
        return conditions;
    }

    public List<CodeBlockRule> getCodeBlockRules() {
        return codeBlockRules;
    }

    /** The variant with the id, or null. */
    public AbVariant findVariant(long variantId) {
        // The VariantMatcher stores its match in this reference. An empty reference gives null,
        // and whatever is stored is cast to AbVariant.
        AtomicReference<Object> found = new AtomicReference<Object>();
        accept(new VariantMatcher(this, variantId, found));
        return (AbVariant) found.get();
    }

    public List<AbVariant> getVariants() {
        // VariantCollector may gather nodes of several kinds; only AbVariant instances are kept,
        // in the order they were visited.
        List<Object> nodes = new ArrayList<Object>();
        accept(new VariantCollector(this, nodes));
        List<AbVariant> variants = new ArrayList<AbVariant>();
        for (Object node : nodes) {
            if (node instanceof AbVariant) {
                variants.add((AbVariant) node);
            }
        }
        return variants;
    }

    @Override
    public boolean accept(ExperimentHost host) {
        return host.accept(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        // A new list is made on each call, so callers may change it without touching the config.
        // It holds the experiments only.
        return new ArrayList<ConfigNode>(experiments);
    }
}
