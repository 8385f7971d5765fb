package com.apptimize;

/** JSON side of an integer property: a Number. */
public class IntAdapter extends SourceAccessor<Number> {
    public IntAdapter() {
        super("int", Number.class);
    }
}
