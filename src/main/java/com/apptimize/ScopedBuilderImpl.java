/*
 * Concrete scoped builder; self() returns this, so chained setters keep the ScopedBuilderImpl
 * type.
 */
package com.apptimize;

class ScopedBuilderImpl extends ScopedBuilder<ScopedBuilderImpl> {
    protected ScopedBuilderImpl(ApiContext context) {
        super(context);
    }

    @Override
    protected ScopedBuilderImpl self() {
        return this;
    }
}
