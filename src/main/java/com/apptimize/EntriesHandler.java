/*
 * Lets a DataStore's entries be saved and restored as a JSON array under the name
 * "DataStore.entries".
 */
package com.apptimize;

import org.json.JSONArray;

/** Saves and loads a DataStore's entries. */
final class EntriesHandler extends FieldBase<JSONArray> {
    private final DataStore store;

    EntriesHandler(DataStore store) {
        this.store = store;
    }

    @Override
    public String getName() {
        return DataStore.class.getSimpleName() + ".entries";
    }

    @Override
    public JSONArray getValue() {
        return store.toJsonArray();
    }

    @Override
    public void setValue(JSONArray value) throws org.json.JSONException {
        // A null value, as when nothing was saved, leaves the store's entries unchanged.
        if (value != null) DataStore.callSetEntries(store, value);
    }
}
