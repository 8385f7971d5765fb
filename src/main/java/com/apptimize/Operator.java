package com.apptimize;

/** Filter operators; written to JSON by name (toString) and read back by {@link #fromString}. */
public enum Operator {
    EQUAL, NOT_EQUAL, MATCHES, NOT_MATCHES, GREATER_THAN, GREATER_OR_EQUAL, LESS_THAN, LESS_OR_EQUAL, IS,
    MAP_MATCH, CONTAINS, NOT_CONTAINS, SET_CONTAINS, ALL, ANY, SINGLE, IS_NULL, NOT_NULL,
    KEY_MISSING, KEY_PRESENT, HAS_KEY, NOT_HAS_KEY, IS_NOT_TYPED, IS_TYPED, UNKNOWN;

    /** The operator with this name (case ignored), or UNKNOWN. */
    public static Operator fromString(String name) {
        for (Operator operator : values()) {
            if (operator.name().equalsIgnoreCase(name)) {
                return operator;
            }
        }
        return UNKNOWN;
    }
}
