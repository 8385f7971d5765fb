package com.apptimize;

/** A builder of {@link SimpleMetrics} records of its own kind. */
public abstract class ValueBuilder<T extends ValueBuilder<T>> extends SimpleBuilder<T> {
    public ValueBuilder(ApiContext context) {
        super(context);
    }
}
