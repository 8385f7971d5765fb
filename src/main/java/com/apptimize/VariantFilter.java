package com.apptimize;

/** Turns away the bucketing nodes, leaving the variants that every targeted user gets. */
public class VariantFilter extends TypedDispatcher {
    @Override
    public boolean accept(ConfigNode node) {
        return node instanceof ScreenRecord;
    }
}
