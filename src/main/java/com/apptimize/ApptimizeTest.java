package com.apptimize;

/**
 * A code-block test: baseline() runs the original code; each variant is a public no-argument method of the
 * subclass named after the variant (found by reflection, see SdkManager.runTest).
 */
public abstract class ApptimizeTest {
    public abstract void baseline();
}
