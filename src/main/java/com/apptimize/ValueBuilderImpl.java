/*
 * Concrete value builder; self() returns this, so chained setters keep the ValueBuilderImpl type.
 */
package com.apptimize;

class ValueBuilderImpl extends ValueBuilder<ValueBuilderImpl> {
    protected ValueBuilderImpl(ApiContext context) {
        super(context);
    }

    @Override
    protected ValueBuilderImpl self() {
        return this;
    }
}
