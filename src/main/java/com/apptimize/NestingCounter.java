/*
 * Tracks a per-thread nesting depth: each thread reads and updates its own DepthHolder from
 * ThreadLocalHolder, so increment and decrement calls must pair up on the same thread.
 */
package com.apptimize;

public class NestingCounter {
    private ThreadLocal<DepthHolder> counter = new ThreadLocalHolder(this);

    public void increment() {
        DepthHolder holder = counter.get();
        holder.depth++;
    }

    public void decrement() {
        DepthHolder holder = counter.get();
        holder.depth--;
    }

    public int depth() {
        DepthHolder holder = counter.get();
        return holder.depth;
    }
}
