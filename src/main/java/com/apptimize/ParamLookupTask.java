/*
 * Resolves a task against a ScreenRecord by looking up a value under a group name and an item
 * name, and hands the record to the base task only when a value is found. The found value is
 * available through getBucket only while that base call runs, and is then reset. Every condition
 * and or-record is accepted without inspection.
 */
package com.apptimize;

class ParamLookupTask extends ExperimentTask {
    private static final String missingValueMessage = decode("");
    private final String groupName;
    private final String itemName;
    private Integer bucket = null;

    // Decodes an XOR-obfuscated string literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public ParamLookupTask(String groupName, String itemName, ExperimentHost experimentHost) {
        super(experimentHost);
        this.groupName = groupName;
        this.itemName = itemName;
    }

    @Override
    public boolean resolveWith(ScreenRecord screenRecord) {
        boolean resolved;
        // Saving the old value and restoring it in finally keeps bucket tied to this call, even if
        // the base walk throws or a nested resolveWith on the same task changes it.
        Integer previousBucket = this.bucket;
        try {
            this.bucket = screenRecord.lookupValue(this.groupName, this.itemName);
            // A missing value ends resolution here: the result is false and the base task is never
            // called.
            if (this.bucket == null) {
                ApptimizeLog.debugAlways(ExperimentStateManager.LOG_TAG, missingValueMessage);
                resolved = false;
            } else {
                super.resolveWith(screenRecord);
                resolved = true;
            }
            return resolved;
        } finally {
            this.bucket = previousBucket;
        }
    }

    /** The value looked up for the ScreenRecord whose subtree is being walked; null outside one. */
    public Integer getBucket() {
        return this.bucket;
    }

    @Override
    public boolean acceptCondition(Condition condition) {
        // Returns true for any condition, without looking at it.
        return true;
    }

    @Override
    public boolean acceptOrRecord(ConfigElement orRecord) {
        return true;
    }
}
