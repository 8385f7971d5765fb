package com.apptimize;

/** Passes the actions and variants it accepts on to its host; a node it turns away stops there (true). */
abstract class ExperimentFilter extends TypedDispatcher {
    private final ExperimentHost host;

    ExperimentFilter(ExperimentHost host) {
        this.host = host;
    }

    public abstract boolean accepts(BaseAction action);

    public abstract boolean accepts(AbVariant variant);

    @Override
    public boolean accept(ConfigNode node) {
        if (node instanceof BaseAction && !accepts((BaseAction) node)
                || node instanceof AbVariant && !accepts((AbVariant) node)) {
            return true;
        }
        return node.accept(host);
    }
}
