package com.apptimize;

/** Where options are applied: at setup, or with a query from the app. */
enum OptionsContext {
    SETUP, QUERY
}
