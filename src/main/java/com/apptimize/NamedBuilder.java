/*
 * Adds a label to the shared builder settings; build passes the whole builder to the NamedRequest
 * constructor to produce the request.
 */
package com.apptimize;

public abstract class NamedBuilder<T extends NamedBuilder<T>> extends BaseBuilder<T, NamedRequest> {
    private String label;

    public NamedBuilder(ApiContext context) {
        super(context);
    }

    public T setLabel(String label) {
        this.label = label;
        return self();
    }

    public String getLabel() {
        return label;
    }

    @Override
    public NamedRequest build() {
        return new NamedRequest(this);
    }
}
