package com.apptimize;

/**
 * Selects which attribute scopes {@link AttributeStore#getAttributes(SelectionScheme)} merges.
 */
public enum SelectionScheme {
    ALL(AttributeType.values());

    final AttributeType[] types;

    SelectionScheme(AttributeType... types) {
        this.types = types;
    }

    public static SelectionScheme getDefault() {
        return ALL;
    }
}
