/*
 * Turns a Subject into a Decision by evaluating its exclusion and inclusion filter conditions
 * against a ConfigSnapshot. The result is enabled only if the converter's own value is enabled, no
 * exclusion matches and every inclusion matches. The exclusion and inclusion outcomes are also
 * recorded on the Decision separately.
 */
package com.apptimize;

import java.util.List;

public class SubjectDecisionConverter extends BaseConverter<Subject, Decision> {

    private final ConfigSnapshot context;

    public SubjectDecisionConverter(ConfigSnapshot context) {
        // isEnabled, isActive and isVisible read fields of the base class's getValue() result.
        super(Subject.class, Decision.createDefault());
        this.context = context;
    }

    @Override
    protected Decision convert(Subject subject) {
        boolean hasExclude = anyMatch(subject.getExclusions(), context);
        boolean hasInclude = allMatch(subject.getInclusions(), context);
        // Starts from the converter's own flag; the checks below can only clear it, never set it.
        boolean condition = isEnabled();
        if (hasExclude) {
            condition = false;
        }
        if (!hasInclude) {
            condition = false;
        }
        // Example: exclusions giving false and null make hasExclude false, and inclusions giving
        // true and null make hasInclude false, so the result is DISABLED, NOT_EXCLUDED,
        // NOT_INCLUDED.
        Decision result = new Decision(
                condition ? Mode.ENABLED : Mode.DISABLED,
                hasExclude ? Flag.EXCLUDED : Flag.NOT_EXCLUDED,
                hasInclude ? Level.INCLUDED : Level.NOT_INCLUDED
        );
        return result;
    }

    /**
     * Stops at the first condition that evaluates to TRUE; null and false results are skipped, and
     * an empty list gives false.
     */
    private static boolean anyMatch(List<FilterCondition> conditions, ConfigSnapshot context) {
        for (FilterCondition condition : conditions) {
            Boolean result = condition.evaluate(context);
            if (result != null && result == true) return true;
        }
        return false;
    }

    private static boolean allMatch(List<FilterCondition> conditions, ConfigSnapshot context) {
        if (conditions == null) {
            return true; // a missing inclusion list matches everything
        }

        for (FilterCondition condition : conditions) {
            Boolean result = condition.evaluate(context);
            // A single null or false result fails the whole list, and an empty list passes.
            if (result == null || result == false) return false;
        }
        return true;
    }

    public ConfigSnapshot getContext() {
        return context;
    }

    public boolean isEnabled() {
        return getValue().enabled;
    }

    public boolean isActive() {
        return getValue().active;
    }

    public boolean isVisible() {
        return getValue().visible;
    }
}
