/*
 * Adapts ExperimentHost by forwarding each typed accept overload to the single abstract
 * accept(ConfigNode), so a subclass handles every node type in one method. A subclass can still
 * override one typed overload to change only that type's path.
 */
package com.apptimize;

public abstract class TypedDispatcher implements ExperimentHost {
    public abstract boolean accept(ConfigNode configNode);

    @Override
    public boolean accept(MessageParser messageParser) {
        // The cast selects the ConfigNode overload. Without it, the call would resolve to this
        // same method and recurse.
        return accept((ConfigNode) messageParser);
    }

    @Override
    public boolean accept(Condition condition) {
        return accept((ConfigNode) condition);
    }

    @Override
    public boolean accept(ScreenRecord screenRecord) {
        return accept((ConfigNode) screenRecord);
    }

    @Override
    public boolean accept(TargetingConfig targetingConfig) {
        return accept((ConfigNode) targetingConfig);
    }

    @Override
    public boolean accept(AbVariant abVariant) {
        return accept((ConfigNode) abVariant);
    }

    @Override
    public boolean accept(BaseAction baseAction) {
        return accept((ConfigNode) baseAction);
    }

    @Override
    public boolean accept(ConfigElement configElement) {
        return accept((ConfigNode) configElement);
    }

    @Override
    public boolean accept(FilterHolder filterHolder) {
        return accept((ConfigNode) filterHolder);
    }
}
