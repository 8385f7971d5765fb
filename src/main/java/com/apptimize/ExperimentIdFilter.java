package com.apptimize;

import java.util.Set;

/**
 * QA forced variants: in an experiment holding a forced variant id only that variant passes (others are turned
 * away); the value is whether the experiment being walked holds one.
 */
public class ExperimentIdFilter extends BaseConverter<TargetingConfig, Boolean> {
    private final Set<Long> forcedIds;

    public ExperimentIdFilter(Set<Long> forcedIds) {
        super(TargetingConfig.class, Boolean.FALSE);
        this.forcedIds = forcedIds;
    }

    @Override
    protected Boolean convert(TargetingConfig experiment) {
        return experiment.accept(new VariantVisitor() {
            @Override
            public boolean visit(AbVariant variant) {
                return forcedIds.contains(variant.getVariantId());
            }
        });
    }

    boolean isForced(ConfigNode node) {
        return node instanceof AbVariant && forcedIds.contains(((AbVariant) node).getVariantId());
    }

    boolean isForcedExperiment() {
        return getValue();
    }

    @Override
    public boolean accept(ConfigNode node) {
        super.accept(node);
        return node instanceof AbVariant && isForcedExperiment() && !isForced(node);
    }
}
