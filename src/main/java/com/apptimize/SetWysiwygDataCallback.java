/*
 * Applies stored JSON data to a given activity by passing the updater's owner, the activity and
 * the data to ScreenViewTracker.callApplyConfig.
 */
package com.apptimize;

import android.app.Activity;

import org.json.JSONObject;

class SetWysiwygDataCallback implements WysiwygTask {
        final WysiwygUpdater outer;
        final JSONObject wysiwygData;

        SetWysiwygDataCallback(WysiwygUpdater updater, JSONObject wysiwygData) {
            super();
            this.outer = updater;
            this.wysiwygData = wysiwygData;
        }

        @Override
        public void applyWysiwyg(Activity activity) {
            ScreenViewTracker.callApplyConfig(this.outer.owner, activity, wysiwygData);
        }
    }
