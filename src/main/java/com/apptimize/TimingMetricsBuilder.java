/*
 * Concrete MetricsBuilder with nothing added; self returns this so chained calls keep this type.
 */
package com.apptimize;

class TimingMetricsBuilder extends MetricsBuilder<TimingMetricsBuilder> {
    TimingMetricsBuilder(ApiContext context) {
        super(context);
    }

    @Override
    protected TimingMetricsBuilder self() {
        return this;
    }
}
