/*
 * Concrete typed builder; self() returns this, so chained setters keep the TypedBuilderImpl type.
 */
package com.apptimize;

class TypedBuilderImpl extends TypedBuilder<TypedBuilderImpl> {
    protected TypedBuilderImpl(ApiContext context) {
        super(context);
    }

    @Override
    protected TypedBuilderImpl self() {
        return this;
    }
}
