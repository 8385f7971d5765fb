/*
 * A synchronized FIFO of at most capacity items. snapshot copies it, and drain copies it and then
 * empties it.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** Keeps the last `capacity` items, dropping the oldest. */
public class BoundedQueue<T> {
    private final int capacity;
    private final ArrayDeque<T> items = new ArrayDeque<>();

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void add(T item) {
        // With capacity 3 holding a, b, c, adding d drops a and leaves b, c, d.
        if (items.size() >= capacity) items.pollFirst();
        items.addLast(item);
    }

    public synchronized List<T> snapshot() {
        return new ArrayList<>(items);
    }

    public synchronized List<T> drain() {
        List<T> all = new ArrayList<>(items);
        items.clear();
        return all;
    }
}
