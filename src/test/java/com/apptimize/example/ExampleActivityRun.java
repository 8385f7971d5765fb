package com.apptimize.example;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.apptimize.StartTest;
import org.robolectric.RobolectricTestRunner;

/** Builds the example Activity and prints what the SDK gave back. */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityRun {
    @Test
    public void run() {
        ExampleActivity activity = StartTest.build(ExampleActivity.class);
        System.out.print(activity.output);
        assertNotNull(activity.output.toString());
    }
}
