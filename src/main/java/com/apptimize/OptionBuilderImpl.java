/*
 * Concrete option builder; self() returns this, so chained setters keep the OptionBuilderImpl
 * type.
 */
package com.apptimize;

class OptionBuilderImpl extends OptionBuilder<OptionBuilderImpl> {
    protected OptionBuilderImpl(ApiContext context) {
        super(context);
    }

    @Override
    protected OptionBuilderImpl self() {
        return this;
    }
}
