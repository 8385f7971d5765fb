/*
 * A builder whose build step hands itself to the TimingMetrics constructor, which reads the values
 * set on it.
 */
package com.apptimize;

/** Builder of {@link TimingMetrics}. */
public abstract class MetricsBuilder<T extends MetricsBuilder<T>> extends BaseBuilder<T, TimingMetrics> {
    public MetricsBuilder(ApiContext context) {
        super(context);
    }

    @Override
    public TimingMetrics build() {
        return new TimingMetrics(this);
    }
}
