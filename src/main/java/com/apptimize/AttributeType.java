package com.apptimize;

/**
 * Scope of a set of attributes held by the {@link AttributeStore}.
 */
public enum AttributeType {
    USER, SESSION, VARIANT, ENROLLMENT, APPLICATION, DEVICE, CUSTOM, PROFILE
}
