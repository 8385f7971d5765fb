package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Targeting filters as the code reads them. FilterCondition.fromJson reads the operator and all five rule names
 * under the key "" (hidden names), so a filter naming an operator also names every rule and is malformed, and a
 * filter without that key has the unknown operator, which decides nothing (null). The version pattern is blank too.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterRulesTest {
    private static final ConfigSnapshot USER = new ConfigSnapshot(Defaults.source,
            Collections.<String, Object>singletonMap("country", "DE"), Collections.<String, Object>emptyMap(),
            Collections.<String, Boolean>emptyMap(), Collections.<java.util.Map<String, Object>>emptyList(),
            Collections.<String, java.util.Set<String>>emptyMap(), Defaults.source, 1);

    @Test
    public void operatorNamesGiveTheirValueKind() {
        assertEquals(ValueKind.SCALAR, FilterCondition.typeForOperator(FilterCondition.parseOperator("greater_or_equal")));
        assertEquals(ValueKind.LIST, FilterCondition.typeForOperator(FilterCondition.parseOperator("NOT_CONTAINS")));
        assertEquals(ValueKind.SET, FilterCondition.typeForOperator(FilterCondition.parseOperator("set_contains")));
        assertEquals(ValueKind.MAP, FilterCondition.typeForOperator(FilterCondition.parseOperator("map_match")));
        assertEquals(ValueKind.COMPOUND, FilterCondition.typeForOperator(FilterCondition.parseOperator("any")));
        assertEquals(ValueKind.KEY, FilterCondition.typeForOperator(FilterCondition.parseOperator("key_missing")));
        assertEquals(Operator.UNKNOWN, FilterCondition.parseOperator("between"));
        assertEquals(ValueKind.UNKNOWN, FilterCondition.typeForOperator(Operator.UNKNOWN));
    }

    @Test
    public void versionsCannotBeComparedWithTheBlankNumberPattern() {
        // the blank pattern matches the empty text first, which is no number
        assertThrows(NumberFormatException.class, () -> FilterCondition.compareVersions("1.2", "1.10"));
    }

    @Test
    public void filtersFromJsonAreMalformedOrUnknown() throws Exception {
        JSONObject named = new JSONObject().put("", "EQUAL").put("value", "DE");
        assertThrows(JSONException.class, () -> FilterCondition.fromJson(named, null));
        JSONObject config = new JSONObject().put("version", 1).put("conditions", new JSONArray().put(named));
        assertThrows(JSONException.class, () -> MessageParser.fromJson(config, null));

        assertNull(FilterCondition.fromJson(new JSONObject().put("value", "DE"), null).evaluate(USER));
    }

    @Test
    public void exclusionAndInclusionListsDecide() throws Exception {
        JSONArray undecided = new JSONArray().put(new JSONObject());
        SubjectDecisionConverter decide = new SubjectDecisionConverter(USER);
        decide.accept(AbVariant.fromJson(variant(1, "x", "p", "v").put("exclude", undecided), null));
        assertTrue(decide.isEnabled());
        assertTrue(decide.isActive());     // an undecided exclusion excludes nobody
        decide.accept(AbVariant.fromJson(variant(2, "y", "p", "v").put("include", undecided), null));
        assertFalse(decide.isEnabled());
        assertFalse(decide.isVisible());   // an undecided inclusion lets nobody in
        decide.accept(AbVariant.fromJson(variant(3, "z", "p", "v"), null));
        assertFalse(decide.isEnabled());   // what lies below a subject that is not enabled is not enabled either
    }

    @Test
    public void userFailingAnInclusionFilterGetsNoVariant() throws Exception {
        SdkManager core = StartTest.start();
        try {
            ApiTest.feed(core, String.format(ApiTest.CONFIG, 1, "'include':[{}],"));
            assertTrue(core.getTestInfos().isEmpty());
            ApiTest.Checkout test = new ApiTest.Checkout();
            core.runTest("Checkout", test);
            assertEquals("baseline", test.ran);
        } finally {
            StartTest.stop();
        }
    }

    static JSONObject variant(long id, String name, String prop, String value) throws JSONException {
        return new JSONObject().put("testId", 1).put("testName", "t").put("variantId", id).put("variantName", name)
                .put("variantIndex", (int) id % 10)
                .put("actions", new JSONArray().put(new JSONObject().put("properties", new JSONObject().put(prop, value))));
    }
}
