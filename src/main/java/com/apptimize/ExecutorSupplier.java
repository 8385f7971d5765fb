package com.apptimize;

/** Supplies a value; ErrorGuard.runOrDefault calls it under its guard. */
public interface ExecutorSupplier<T> {
    T get();
}
