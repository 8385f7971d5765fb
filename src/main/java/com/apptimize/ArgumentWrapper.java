package com.apptimize;

/** Boxes a primitive argument of a hooked method so the hook engine can tell it from an object. */
public final class ArgumentWrapper {
    public final Object value;

    private ArgumentWrapper(Object value) {
        this.value = value;
    }

    public static ArgumentWrapper wrap(Object value) {
        return new ArgumentWrapper(value);
    }
}
