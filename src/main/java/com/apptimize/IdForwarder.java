package com.apptimize;

/**
 * Methods used for forwarding ids over to the view tracker's reporter.
 */
public class IdForwarder {

    final ScreenViewTracker tracker;

    public IdForwarder(ScreenViewTracker tracker) {
        this.tracker = tracker;
    }

    // Forwards a long id into the Apptimize ViewTracker
    public void forwardId(Long id) {
        if (id != null) {
            tracker.reporter.trackEnrollment(id.longValue());
        }
    }

    // Forwards a string id into the Apptimize ViewTracker
    public void forwardIdString(String id) {
        tracker.reporter.trackNamedEvent(id);
    }
}
