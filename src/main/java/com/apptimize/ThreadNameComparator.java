/*
 * Orders threads by natural String order of the names ThreadNames.nameOf returns for them.
 */
package com.apptimize;

import java.util.Comparator;

final class ThreadNameComparator implements Comparator<Thread> {
    @Override
    public int compare(Thread first, Thread second) {
        return ThreadNames.nameOf(first).compareTo(ThreadNames.nameOf(second));
    }
}
