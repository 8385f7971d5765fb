package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The record a {@link IntBuilder} makes: the common values and its index. */
public class IntRequest extends Constants {
    private final int index;

    protected IntRequest(IntBuilder<?> builder) {
        super(builder);
        this.index = builder.getIndex();
    }

    @Override
    protected void putFields(JSONObject json) throws JSONException {
        json.put("index", index);
    }
}
