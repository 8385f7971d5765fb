package com.apptimize;

/** Targeting outcome for one subject (see {@link SubjectDecisionConverter}). */
public class Decision {
    public final boolean enabled;
    public final boolean active;
    public final boolean visible;

    public Decision(Mode mode, Flag flag, Level level) {
        this.enabled = mode == Mode.ENABLED;
        this.active = flag == Flag.NOT_EXCLUDED;
        this.visible = level == Level.INCLUDED;
    }

    /** The decision above the top subject: nothing excluded, everything allowed. */
    public static Decision createDefault() {
        return new Decision(Mode.ENABLED, Flag.NOT_EXCLUDED, Level.INCLUDED);
    }
}
