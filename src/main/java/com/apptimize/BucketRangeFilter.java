package com.apptimize;

/**
 * Keeps the bucketing node being walked; a variant below it is in range when it is the one the user's bucket
 * (looked up by {@link #lookupTask}) falls on. Variants outside a bucketing node are in no range.
 */
public class BucketRangeFilter extends BaseConverter<ScreenRecord, ScreenRecord> {
    ParamLookupTask lookupTask;

    public BucketRangeFilter() {
        super(ScreenRecord.class, null);
    }

    @Override
    protected ScreenRecord convert(ScreenRecord screen) {
        return screen;
    }

    boolean inRange(AbVariant variant) {
        ScreenRecord screen = getValue();
        Integer bucket = lookupTask.getBucket();
        return screen != null && bucket != null && screen.variantFor(bucket) == variant;
    }
}
