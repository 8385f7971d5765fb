/*
 * Defines a timer that can be started, reset and stopped, and read as a long through now().
 */
package com.apptimize;

public interface Ticker
{
    void start();

    void reset();

    void stop();

    long now();
}
