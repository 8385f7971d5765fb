package com.apptimize;

/** Log tags shared by the targeting classes. */
final class LogTags {
    static final String ruleTag = RuleSetCollector.class.getSimpleName();

    private LogTags() {
    }
}
