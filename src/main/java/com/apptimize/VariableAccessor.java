/*
 * Static pass-throughs that let other SDK classes read an ApptimizeVar's package-level fields and
 * its current value; the private constructor keeps the class from being instantiated.
 */
package com.apptimize;

/** Reads an ApptimizeVar's parts for the SDK's own classes. */
final class VariableAccessor {
    private VariableAccessor() {
    }

    static Object getDefaultValue(ApptimizeVar<?> var) {
        return var.defaultValue;
    }

    static String getName(ApptimizeVar<?> var) {
        return var.name;
    }

    static String getType(ApptimizeVar<?> var) {
        return var.type;
    }

    static String getSubtype(ApptimizeVar<?> var) {
        return var.subtype;
    }

    static Object getValue(ApptimizeVar<?> var) {
        return var.value();
    }
}
