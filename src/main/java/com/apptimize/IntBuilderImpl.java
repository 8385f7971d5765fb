/*
 * Concrete int-request builder; its self() returns this, which closes the generic self-type chain.
 */
package com.apptimize;

class IntBuilderImpl extends IntBuilder<IntBuilderImpl> {
    protected IntBuilderImpl(ApiContext context) {
        super(context);
    }

    @Override
    protected IntBuilderImpl self() {
        return this;
    }
}
