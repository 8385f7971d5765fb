package com.apptimize;

/** Where the app stands between its activities: foreground, on its way to the background, or there. */
enum AppState {
    INITIAL, FOREGROUND, BACKGROUND_PENDING, BACKGROUND
}
