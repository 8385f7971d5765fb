/*
 * Feeds a two-bucket config for test "Checkout" through a started SDK and checks that the enrolled
 * variant survives a second feed and that enrollment is recorded only once however often it is
 * tracked; tearDown stops the SDK that the test starts.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's bucketing and enrollment, for configs fed through the start. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /** Test "Checkout" in two buckets: variant 11 "green" in the first, variant 12 "blue" in the second. */
    private static final String CONFIG = "{'version':%d,'experiments':[{'':[{'testId':1,'testName':'Checkout',"
            + "'variantId':10,'variantName':'original','buckets':2,'variants':["
            + "{'start':0,'end':1,'variant':{'testId':1,'testName':'Checkout','variantId':11,'variantName':'green','variantIndex':1}},"
            + "{'start':1,'end':2,'variant':{'testId':1,'testName':'Checkout','variantId':12,'variantName':'blue','variantIndex':2}}]}]}]}";

    @After
    public void tearDown() {
        StartTest.stop();
    }

    @Test
    public void bucketIsStableAndEnrollmentIsRecordedOnce() throws Exception {
        SdkManager core = StartTest.start();
        ApiTest.feed(core, String.format(CONFIG, 1));
        String variant = core.getTestInfos().get("Checkout").getEnrolledVariantName();
        ExperimentManager experiments = core.getExperimentStore();
        long variantId = core.getTestInfos().get("Checkout").getEnrolledVariantId();
        // Tracking the same variant id twice must still leave exactly one "enrollment" event, as
        // the count below checks.
        experiments.trackEnrollment(variantId);
        experiments.trackEnrollment(variantId);
        // Version 2 of the same config is processed again; bucketing must give back the variant
        // read after version 1.
        ApiTest.feed(core, String.format(CONFIG, 2));
        assertEquals(variant, core.getTestInfos().get("Checkout").getEnrolledVariantName());
        // Events reach the store on its own thread, so this waits for the first "enrollment"
        // before counting.
        StartTest.await(() -> EventLogTest.names(experiments.eventStore.getPendingEvents()).contains("enrollment"));
        assertEquals(1, Collections.frequency(EventLogTest.names(experiments.eventStore.getPendingEvents()), "enrollment"));
    }
}
