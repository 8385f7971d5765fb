package com.apptimize;

import android.app.Activity;

/** Dashboard work that acts on the activity on screen. */
interface WysiwygTask {
    void applyWysiwyg(Activity activity);
}
