/*
 * A callback with two update forms, one taking the current activity.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityUpdateListener {
    void update();

    void update(Activity current);
}
