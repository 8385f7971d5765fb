package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public class StateSnapshot {
    /**
     * Host experiment.
     */
    public final AbVariant experiment;
    /**
     * Host variant state.
     */
    public final VariantState variant;
    private static final String[] strings;

    static {
        // The strings are stored XOR-encoded with a five-value repeating key.
        String[] values = {"", "", "", "", ""};
        for (int n = 0; n < values.length; n++) {
            char[] chars = values[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 120;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 106;
                        break;
                    case 3:
                        key = 102;
                        break;
                    default:
                        key = 34;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            values[n] = new String(chars).intern();
        }
        strings = values;
    }

    /**
     * Creates new StateSnapshot instance.
     */
    public StateSnapshot(AbVariant experiment, VariantState variant) {
        this.experiment = experiment;
        this.variant = variant;
        if (experiment == null || variant == null) { throw new NullPointerException(); }
    }

    /**
     * Creates a StateSnapshot for the experiment with an empty variant state.
     */
    public static StateSnapshot forExperiment(AbVariant experiment) {
        return new StateSnapshot(experiment, VariantState.empty());
    }

    /**
     * Creates a new StateSnapshot with the given experiment and the variant state of the given snapshot.
     * Both experiments must have the same id.
     */
    public static StateSnapshot withExperiment(AbVariant experiment, StateSnapshot snapshot) {
        if (experiment.getId() != snapshot.experiment.getId()) {
            throw new IllegalStateException(strings[0]);
        }
        return new StateSnapshot(experiment, snapshot.variant);
    }

    /**
     * Reads StateSnapshot instance from a json object.
     */
    public static StateSnapshot fromJson(JSONObject json, AgentConfig sdkContext) throws JSONException {
        VariantState variant = VariantState.fromJson(json.getJSONObject(strings[3]));
        AbVariant experiment = AbVariant.fromJson(json.getJSONObject(strings[4]), sdkContext);

        return new StateSnapshot(experiment, variant);
    }

    /**
     * Encodes current StateSnapshot into a JSON object.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject result = new JSONObject();
        result.put(strings[2], experiment.toJson());
        result.put(strings[1], variant.toJson());

        return result;
    }

    /**
     * Applies the variant server-only when every action is a SingleVariantAction.
     */
    void applyToServer() {
        boolean onlyServerActions = true;
        for (BaseAction action : experiment.getActions()) {
            onlyServerActions &= action instanceof SingleVariantAction;
            if (Constants.flowFlag != 0) break;
        }
        if (onlyServerActions) {
            variant.applyServerOnly();
            if (Constants.flowFlag == 0) return;
        }
        variant.applyAll();
    }

}
