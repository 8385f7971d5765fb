package com.apptimize;

/** Visitor of the configuration tree, one method per node type; true asks the walk to stop. */
public interface ExperimentHost {
    boolean accept(MessageParser messageParser);

    boolean accept(Condition condition);

    boolean accept(ScreenRecord screenRecord);

    boolean accept(TargetingConfig targetingConfig);

    boolean accept(AbVariant abVariant);

    boolean accept(BaseAction baseAction);

    boolean accept(ConfigElement configElement);

    boolean accept(FilterHolder filterHolder);
}
