package com.apptimize;

import android.view.View;

/** Hears the views that the view tracker follows. */
interface TrackListener {
    void onViewTracked(View view);
}
