/*
 * Describes entries either by a SamplingRule or by a fixed list; when a rule is present, getItems
 * asks it for its entries and ignores any stored list.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class SourceList {
    private final SamplingRule source;
    private final List<SourceEntry> items;

    public SourceList(SamplingRule source, List<SourceEntry> items) {
        boolean debugMode = ViewUtils.debugMode;
        this.source = source;
        if(items == null) {
            this.items = null;
        } else {
            // The list is copied, so later changes to the caller's list do not reach this object;
            // a null list stays null.
            this.items = new ArrayList(items);
        }
        if(ApptimizeLog.mode != 0) {
            ViewUtils.debugMode = !debugMode;
        }
    }

    public static SourceList fromSource(SamplingRule source) {
        return new SourceList(source, null);
    }

    public static SourceList fromItems(List<SourceEntry> items) {
        return new SourceList(null, items);
    }

    public SamplingRule getSource() {
        return source;
    }

    public List<SourceEntry> getItems() {
        // A rule takes precedence over the stored list, so fromSource yields the rule's entries
        // and fromItems yields the copy.
        return source != null? source.getEntries() : items;
    }
}
