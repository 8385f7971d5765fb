package com.apptimize;

/** A builder of {@link SimpleMetrics} records of its own kind. */
public abstract class ScopedBuilder<T extends ScopedBuilder<T>> extends SimpleBuilder<T> {
    public ScopedBuilder(ApiContext context) {
        super(context);
    }
}
