package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The record a {@link NamedBuilder} makes: the common values and its label. */
public class NamedRequest extends Constants {
    private final String label;

    protected NamedRequest(NamedBuilder<?> builder) {
        super(builder);
        this.label = builder.getLabel();
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("label", label);
    }
}
