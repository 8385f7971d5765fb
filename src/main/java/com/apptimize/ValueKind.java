package com.apptimize;

/** The shape of the value a {@link FilterCondition} compares against, fixed by its {@link Operator}. */
public enum ValueKind {
    SCALAR, LIST, SET, MAP, COMPOUND, KEY, UNKNOWN
}
