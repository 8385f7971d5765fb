package com.apptimize;

/** Helper bound to one {@link BaseStore}. */
class StoreHelper {
    final BaseStore store;

    StoreHelper(BaseStore store) {
        this.store = store;
    }
}
