package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The API an app calls on a started SDK. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * A server config: test "Checkout" whose bucketing node (one bucket) puts every user in variant 11 "green".
     * TargetingConfig reads its variants, bucketing nodes and sampling all under the key "" (its keys are blank).
     */
    private static final String CONFIG = "{'version':%d,'experiments':[{'':[{'testId':1,'testName':'Checkout',"
            + "'variantId':10,'variantName':'original','buckets':1,'variants':[{'start':0,'end':1,'variant':"
            + "{'testId':1,'testName':'Checkout','variantId':11,'variantName':'green','variantIndex':1}}]}]}]}";

    public static class Checkout extends ApptimizeTest {
        String ran;

        @Override
        public void baseline() {
            ran = "baseline";
        }

        public void green() {
            ran = "green";
        }
    }

    private SdkManager core;

    @Before
    public void setUp() {
        core = StartTest.start();
    }

    @After
    public void tearDown() {
        StartTest.stop();
    }

    /** The server's answer enters the engine as a newly received experiment map. */
    private void feed(int version) throws Exception {
        core.getExperimentStore().recordEventSimple(
                MessageParser.fromJson(new JSONObject(String.format(CONFIG, version)), Apptimize.agent), "data", "recording");
    }

    @Test
    public void runsCodeBlockTestByName() {
        Checkout test = new Checkout();
        assertNull(core.runTestByName(test, "Checkout", "green"));
        assertEquals("green", test.ran);
        core.runTestByName(test, "Checkout", "purple");
        assertEquals("baseline", test.ran);
        test.ran = null;
        core.runTest("Checkout", test);
        assertEquals("baseline", test.ran);
    }

    @Test
    public void variableFallsBackToDefaultWithoutExperiment() {
        ApptimizeVar<Integer> price = ApptimizeVar.create("price", "int", null, 5);
        assertEquals(Integer.valueOf(5), core.getVariable(price));
        assertEquals(Integer.valueOf(5), price.value());
    }

    @Test
    public void attributesPerScope() {
        core.setAttribute("plan", "pro");
        core.setScopedAttribute(AttributeType.CUSTOM, "color", "red");
        core.setScopedAttributes(AttributeType.SESSION, Collections.<String, Object>singletonMap("visits", 3));
        assertEquals("pro", core.getScopedAttributes(AttributeType.USER).get("plan"));
        assertEquals("red", core.getScopedAttributes(AttributeType.CUSTOM).get("color"));
        assertEquals(3, core.getScopedAttributes(AttributeType.SESSION).get("visits"));
        core.clearScope(AttributeType.CUSTOM);
        assertTrue(core.getScopedAttributes(AttributeType.CUSTOM).isEmpty());
        assertEquals("pro", core.getScopedAttributes(AttributeType.USER).get("plan"));
    }

}
