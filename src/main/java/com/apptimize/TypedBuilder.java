package com.apptimize;

/** A builder of {@link SimpleMetrics} records of its own kind. */
public abstract class TypedBuilder<T extends TypedBuilder<T>> extends SimpleBuilder<T> {
    public TypedBuilder(ApiContext context) {
        super(context);
    }
}
