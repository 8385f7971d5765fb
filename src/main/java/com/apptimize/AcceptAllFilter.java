/*
 * Filter that accepts every action and every variant, passing its host through to
 * ExperimentFilter.
 */
package com.apptimize;

final class AcceptAllFilter extends ExperimentFilter {
    AcceptAllFilter(ExperimentHost host) {
        super(host);
    }

    @Override
    public boolean accepts(BaseAction action) {
        return true;
    }

    @Override
    public boolean accepts(AbVariant variant) {
        return true;
    }
}
