package com.apptimize;

/** Receives the builders ListenerHolder kept until a target was set. */
public interface EventTarget {
    void attach(BaseBuilder<?, ?> builder);
}
