/*
 * Holds a rule's two filter lists and its Flags payload, and converts the three to and from JSON
 * under the keys "anyOf", "allOf" and "codeBlock".
 */
package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A payload that applies when any of its {@code anyOf} filters matches, or when the config's conditions and all
 * of its {@code allOf} filters match.
 */
public class CodeBlockRule {
    private final List<FilterCondition> anyOf;
    private final List<FilterCondition> allOf;
    private final Flags codeBlock;

    public CodeBlockRule(List<FilterCondition> anyOf, List<FilterCondition> allOf, Flags codeBlock) {
        this.anyOf = anyOf;
        this.allOf = allOf;
        this.codeBlock = codeBlock;
    }

    public static CodeBlockRule fromJson(JSONObject json, AgentConfig config) throws JSONException {
        // A missing "anyOf" or "allOf" array reads as an empty list, but a missing "codeBlock"
        // object throws JSONException.
        return new CodeBlockRule(Environment.readConditions(json, "anyOf", config),
                Environment.readConditions(json, "allOf", config), Flags.readJson(json.getJSONObject("codeBlock")));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject block = new JSONObject();
        // The Flags write their keys into a fresh object, which is then nested under "codeBlock".
        codeBlock.writeJson(block);
        // Both filter arrays are written even when a list is empty, unlike Environment.writeTo,
        // which skips empty lists.
        return new JSONObject().put("anyOf", FilterCondition.toJsonArray(anyOf))
                .put("allOf", FilterCondition.toJsonArray(allOf)).put("codeBlock", block);
    }

    public List<FilterCondition> getAnyOf() {
        return anyOf;
    }

    public List<FilterCondition> getAllOf() {
        return allOf;
    }

    public Flags getCodeBlock() {
        return codeBlock;
    }
}
