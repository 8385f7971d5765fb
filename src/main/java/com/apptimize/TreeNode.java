package com.apptimize;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A node of the visual-editor tree: its snapshot of matching changes, its path and its JSON. */
public interface TreeNode {
    ViewSnapshot getSnapshot();

    /** The path from the root to this node, one element per level; a new list on each call. */
    List<JsonDataMap> getChildNodes();

    JSONObject toJson() throws JSONException;
}
