package com.apptimize;

/** Marks the class that follows the app's activities (ActivityTracker). */
public interface ActivityStateProvider {
}
