/*
 * Metric event with no extra fields: its factory is tagged SIMPLE_EVENT and putFields adds
 * nothing.
 */
package com.apptimize;

import org.json.JSONObject;

class SimpleMetrics extends Constants {
    public static SimpleBuilder<?> createFactory() {
        return  new SimpleBuilderImpl(ApiContext.SIMPLE_EVENT);
    }

    protected SimpleMetrics(SimpleBuilder<?> builder) {
        super(builder);
    }

    @Override
    protected void putFields(final JSONObject json) { }
}
