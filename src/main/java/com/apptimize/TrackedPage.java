package com.apptimize;

/** A page (a view pager's page, a fragment) that the tracker follows by its object. */
class TrackedPage {
    private final Object target;

    TrackedPage(Object target) {
        this.target = target;
    }

    Object getTarget() {
        return target;
    }
}
