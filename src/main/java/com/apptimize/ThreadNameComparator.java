package com.apptimize;

import java.util.Comparator;

final class ThreadNameComparator implements Comparator<Thread> {
    @Override
    public int compare(Thread thread, Thread thread2) {
        return ThreadNames.nameOf(thread).compareTo(ThreadNames.nameOf(thread2));
    }
}
