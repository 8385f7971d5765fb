/*
 * Concrete named-request builder; self() returns this, so chained setters keep the
 * NamedBuilderImpl type.
 */
package com.apptimize;

class NamedBuilderImpl extends NamedBuilder<NamedBuilderImpl> {
    protected NamedBuilderImpl(ApiContext context) {
        super(context);
    }

    @Override
    protected NamedBuilderImpl self() {
        return this;
    }
}
