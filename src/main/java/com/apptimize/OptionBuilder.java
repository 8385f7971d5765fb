package com.apptimize;

/** A builder of {@link SimpleMetrics} records of its own kind. */
public abstract class OptionBuilder<T extends OptionBuilder<T>> extends SimpleBuilder<T> {
    public OptionBuilder(ApiContext context) {
        super(context);
    }
}
