package com.apptimize;

/** Loads what a set of changes needs (e.g. images), then runs onComplete. */
public interface ChangeSetLoader {
    void load(ChangeSet changes, Runnable onComplete);

    void loadFromCache(ChangeSet changes, Runnable onComplete);
}
