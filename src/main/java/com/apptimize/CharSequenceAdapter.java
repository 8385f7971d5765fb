package com.apptimize;

/** JSON side of a text property: a String. */
public class CharSequenceAdapter extends SourceAccessor<String> {
    public CharSequenceAdapter() {
        super("text", String.class);
    }
}
