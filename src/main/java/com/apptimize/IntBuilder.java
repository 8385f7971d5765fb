/*
 * Adds an int index to the shared builder settings; build passes the whole builder to the
 * IntRequest constructor.
 */
package com.apptimize;

public abstract class IntBuilder<T extends IntBuilder<T>> extends BaseBuilder<T, IntRequest> {
    private int index;

    public IntBuilder(ApiContext context) {
        super(context);
    }

    public T setIndex(int index) {
        this.index = index;
        return self();
    }

    public int getIndex() {
        return index;
    }

    @Override
    public IntRequest build() {
        return new IntRequest(this);
    }
}
