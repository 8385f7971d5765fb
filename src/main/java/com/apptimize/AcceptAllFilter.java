package com.apptimize;

final class AcceptAllFilter extends ExperimentFilter {
    AcceptAllFilter(ExperimentHost host) {
        super(host);
    }

    @Override
    public boolean accepts(MeasurementInfo measurement) {
        return true;
    }

    @Override
    public boolean accepts(VariantInfo variant) {
        return true;
    }
}
