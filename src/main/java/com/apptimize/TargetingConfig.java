/*
 * Holds the targeting section of a configuration and converts it to and from JSON. The section
 * holds a sampling rule, environment, experiment set, event variants, screen records and optional
 * session defaults. fromJson parses each section through its own type's fromJson, and toJson
 * writes the sections back, leaving out empty lists, a sampling rule with no entries and a null
 * session. Environment supplies the exclusion conditions and ExperimentSet the inclusion
 * conditions, while events and screens are exposed as child nodes for visitors reached through
 * accept.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TargetingConfig implements ConfigNode, Subject {
    private final Environment environment;
    private final ExperimentSet experiments;
    private final List<AbVariant> events;
    private final SamplingRule sampling;
    private final Defaults session;
    private final List<ScreenRecord> screens;
    /**
     * JSON field names decoded once at class load: indices 0 to 3 are read by fromJson, and
     * indices 4 to 7 are written by toJson.
     */
    private static final String[] keys;

    static {
        String[] encoded = {"", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        // Each entry is decoded on its own, so every string starts again at key position 0.
        for (int n = 0; n < encoded.length; n++) {
            decoded[n] = decode(encoded[n]);
        }
        keys = decoded;
    }

    // XORs each character with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 83;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    /**
     * The lists are kept by reference, so getEvents and getScreens return the same mutable lists
     * that fromJson built.
     */
    private TargetingConfig(SamplingRule samplingRule, Environment environment, ExperimentSet experimentSet, List<AbVariant> events, List<ScreenRecord> screens, Defaults session) {
        this.sampling = samplingRule;
        this.environment = environment;
        this.experiments = experimentSet;
        this.events = events;
        this.screens = screens;
        this.session = session;
    }

    public static TargetingConfig fromJson(JSONObject targeting, AgentConfig conf) throws JSONException {
        SamplingRule sampling;
        // When this shared flag is nonzero, each list loop below stops after its first element.
        int flag = BaseAction.loopFlag;
        SamplingRule defaultSampling = SamplingRule.createDefault();
        // A missing sampling array falls back to the default rule created just above.
        JSONArray sampleArray = targeting.optJSONArray(keys[2]);
        if (sampleArray != null) {
            sampling = SamplingRule.fromJson(sampleArray);
        } else {
            sampling = defaultSampling;
        }
        // Environment and ExperimentSet read their own fields from the same top-level object
        // rather than from a nested one.
        Environment environment = Environment.fromJson(targeting, conf);
        ExperimentSet experiments = ExperimentSet.fromJson(targeting, conf);
        List<AbVariant> events = new ArrayList<>();
        JSONArray eventsJson = targeting.optJSONArray(keys[1]);
        if (eventsJson != null) {
            int i = 0;
            while (true) {
                // Looping until the index equals the length also covers an empty array, which adds
                // nothing.
                if (i == eventsJson.length()) {
                    break;
                }
                events.add(AbVariant.fromJson(eventsJson.getJSONObject(i), conf));
                i++;
                if (flag != 0) {
                    break;
                }
            }
        }
        List<ScreenRecord> screens = new ArrayList<>();
        JSONArray screensJson = targeting.optJSONArray(keys[0]);
        if (screensJson != null) {
            int i2 = 0;
            while (true) {
                if (i2 == screensJson.length()) {
                    break;
                }
                screens.add(ScreenRecord.fromJson(screensJson.getJSONObject(i2), conf));
                i2++;
                if (flag != 0) {
                    break;
                }
            }
        }
        // The session stays null when its object is absent; toJson then omits it, and getSession
        // returns null.
        Defaults session = null;
        JSONObject sessionJson = targeting.optJSONObject(keys[3]);
        if (sessionJson != null) {
            session = Defaults.fromJson(sessionJson);
        }
        return new TargetingConfig(sampling, environment, experiments, events, screens, session);
    }

    public JSONObject toJson() throws JSONException {
        int flag = BaseAction.loopFlag;
        JSONObject targeting = new JSONObject();
        // A rule with no entries writes no key, which fromJson later reads back as the default
        // rule.
        if (!this.sampling.getEntries().isEmpty()) {
            JSONArray sampleArray = this.sampling.toJson();
            targeting.put(keys[6], sampleArray);
        }
        // These write into the same top-level object, matching how fromJson reads them.
        this.environment.writeTo(targeting);
        this.experiments.writeTo(targeting);
        // Empty event and screen lists are omitted entirely rather than written as empty arrays.
        if (!this.events.isEmpty()) {
            JSONArray events = new JSONArray();
            for (AbVariant event : this.events) {
                events.put(event.toJson());
                if (flag != 0) {
                    break;
                }
            }
            targeting.put(keys[5], events);
        }
        if (!this.screens.isEmpty()) {
            JSONArray screens = new JSONArray();
            for (ScreenRecord screen : this.screens) {
                screens.put(screen.toJson());
                if (flag != 0) {
                    break;
                }
            }
            targeting.put(keys[7], screens);
        }
        if (this.session != null) {
            targeting.put(keys[4], this.session.toJson());
        }
        return targeting;
    }

    @Override
    public List<FilterCondition> getExclusions() {
        return this.environment.getConditions();
    }

    @Override
    public List<FilterCondition> getInclusions() {
        return this.experiments.getConditions();
    }

    public SamplingRule getSampling() {
        return this.sampling;
    }

    public List<AbVariant> getEvents() {
        return this.events;
    }

    public List<ScreenRecord> getScreens() {
        return this.screens;
    }

    public Defaults getSession() {
        return this.session;
    }

    @Override
    public boolean accept(ExperimentHost scanner) {
        return scanner.accept(this);
    }

    @Override
    public List<ConfigNode> getChildren() {
        // Builds a fresh list with events before screens, wrapped as read-only so callers cannot
        // add or remove children.
        List<ConfigNode> result = new ArrayList<>();
        result.addAll(getEvents());
        result.addAll(getScreens());
        return Collections.unmodifiableList(result);
    }
}
