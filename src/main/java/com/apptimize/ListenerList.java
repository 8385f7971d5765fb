package com.apptimize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** A fixed copy of a listener list, taken so that listeners added meanwhile do not disturb a notification. */
public class ListenerList<T> implements Iterable<T> {
    private final List<T> listeners;

    private ListenerList(List<T> listeners) {
        this.listeners = listeners;
    }

    public static <T> ListenerList<T> copyOf(List<T> listeners) {
        return new ListenerList<T>(listeners == null ? new ArrayList<T>() : new ArrayList<T>(listeners));
    }

    @Override
    public Iterator<T> iterator() {
        return listeners.iterator();
    }
}
