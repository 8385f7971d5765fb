package com.apptimize;

/** Reads and writes one property of views of class V. */
public interface ViewAccessor<T, V> {
    Class<V> getViewClass();

    T getValue(V view);

    void setValue(V view, T value);
}
