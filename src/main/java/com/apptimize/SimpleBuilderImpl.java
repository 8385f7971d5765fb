/*
 * Concrete simple-metrics builder whose public self() returns this, keeping chained setters typed
 * as SimpleBuilderImpl.
 */
package com.apptimize;

public class SimpleBuilderImpl extends SimpleBuilder<SimpleBuilderImpl> {
    protected SimpleBuilderImpl(ApiContext context) {
        super(context);
    }

    @Override
    public SimpleBuilderImpl self() {
        return this;
    }
}
