/*
 * Every ExperimentHost callback routes to process, which sends the node through the stages, then
 * the sink, then the children. The callbacks return false so that an outer walk never stops early,
 * while the three public helpers return process's own result. Stages must be added with addStage
 * before a walk, and their order decides which stage turns a node away first.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks the config tree: each node passes the stages in order (a stage returning true turns the node and its
 * subtree away), then goes to the sink, then its children follow. Converter values are put back after each
 * subtree, so a child sees its parent's.
 */
public class ExperimentTask implements ExperimentHost {
    private final ExperimentHost sink;
    private final List<ExperimentHost> stages = new ArrayList<>();

    public ExperimentTask(ExperimentHost sink) {
        this.sink = sink;
    }

    public ExperimentTask addStage(ExperimentHost stage) {
        stages.add(stage);
        return this;
    }

    /** Returns false when a stage turned the node away. */
    protected boolean process(ConfigNode node) {
        // Saves each BaseConverter stage's value before this node. Slots for other stages stay
        // null and are never read.
        Object[] saved = new Object[stages.size()];
        for (int i = 0; i < saved.length; i++) {
            if (stages.get(i) instanceof BaseConverter) {
                saved[i] = ((BaseConverter<?, ?>) stages.get(i)).getValue();
            }
        }
        try {
            for (ExperimentHost stage : stages) {
                // The first stage that returns true ends the node: later stages, the sink and the
                // children are skipped, but finally still restores the converter values.
                if (node.accept(stage)) {
                    return false;
                }
            }
            // A sink that returns true keeps the walk from descending, yet the node still counts
            // as processed and true is returned.
            if (!node.accept(sink)) {
                for (ConfigNode child : node.getChildren()) {
                    // Each child comes back through this task via accept and so recurses into
                    // process. It starts from the converter values this node left, and they are
                    // restored after its subtree.
                    child.accept(this);
                }
            }
            return true;
        } finally {
            // Example: a converter is false before a TargetingConfig that sets it to true. That
            // config's variants see true, and after its subtree the value is back to false for the
            // next sibling.
            for (int i = 0; i < saved.length; i++) {
                if (stages.get(i) instanceof BaseConverter) {
                    ((BaseConverter<?, ?>) stages.get(i)).restoreValue(saved[i]);
                }
            }
        }
    }

    public boolean resolveWith(ScreenRecord screenRecord) {
        return process(screenRecord);
    }

    public boolean acceptCondition(Condition condition) {
        return process(condition);
    }

    public boolean acceptOrRecord(ConfigElement element) {
        return process(element);
    }

    @Override
    public boolean accept(MessageParser messageParser) {
        process(messageParser);
        // Always false, so a parent's loop over its children continues whatever happened in this
        // subtree.
        return false;
    }

    @Override
    public boolean accept(Condition condition) {
        acceptCondition(condition);
        return false;
    }

    @Override
    public boolean accept(ScreenRecord screenRecord) {
        resolveWith(screenRecord);
        return false;
    }

    @Override
    public boolean accept(TargetingConfig targetingConfig) {
        process(targetingConfig);
        return false;
    }

    @Override
    public boolean accept(AbVariant abVariant) {
        process(abVariant);
        return false;
    }

    @Override
    public boolean accept(BaseAction baseAction) {
        process(baseAction);
        return false;
    }

    @Override
    public boolean accept(ConfigElement configElement) {
        acceptOrRecord(configElement);
        return false;
    }

    @Override
    public boolean accept(FilterHolder filterHolder) {
        process(filterHolder);
        return false;
    }
}
