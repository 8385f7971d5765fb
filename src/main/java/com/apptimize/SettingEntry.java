/*
 * Pairs a setting's ValueResolver with its FieldBase; both fields start null.
 */
package com.apptimize;

final class SettingEntry<T> {
    ValueResolver<T> resolver;
    FieldBase<T> field;
}
