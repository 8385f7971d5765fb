/*
 * Holds a list of builders and one event target. setTarget accepts only the first target it is
 * given and attaches stored builders to it.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class ListenerHolder {
    private List<BaseBuilder<?, ?>> builders = new ArrayList<>();
    private EventTarget target;

    public synchronized void setTarget(EventTarget eventTarget) {
        int flowCounter = Constants.flowCounter;
        // Once a target is set, later calls do nothing, so builders are attached at most once.
        if (this.target == null) {
            this.target = eventTarget;
            for (BaseBuilder<?, ?> builder : this.builders) {
                eventTarget.attach(builder);
                // When Constants.flowCounter is nonzero, the loop stops after attaching the first
                // builder.
                if (flowCounter != 0) {
                    return;
                }
            }
        }
    }
}
