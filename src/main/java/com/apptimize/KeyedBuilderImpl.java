/*
 * Concrete keyed-request builder; self() returns this, so chained setters keep the
 * KeyedBuilderImpl type.
 */
package com.apptimize;

class KeyedBuilderImpl extends KeyedBuilder<KeyedBuilderImpl> {
    protected KeyedBuilderImpl(ApiContext context) {
        super(context);
    }

    @Override
    protected KeyedBuilderImpl self() {
        return this;
    }
}
