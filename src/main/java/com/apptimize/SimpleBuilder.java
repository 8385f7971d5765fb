/*
 * Builder with only the shared settings; build passes itself to the SimpleMetrics constructor.
 */
package com.apptimize;

public abstract class SimpleBuilder<T extends SimpleBuilder<T>> extends BaseBuilder<T, SimpleMetrics> {
    public SimpleBuilder(ApiContext context) {
        super(context);
    }

    @Override
    public SimpleMetrics build() {
        return new SimpleMetrics(this);
    }
}
