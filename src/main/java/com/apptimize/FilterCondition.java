/*
 * Turns a JSON description of a filter into a FilterCondition and evaluates it against a
 * ConfigSnapshot, returning TRUE, FALSE or null when the outcome cannot be decided. fromJson picks
 * one Rule from the rule key present, maps the operator to a ValueKind through OPERATOR_TYPES, and
 * parses the operand into the shape that kind needs; compound operators recurse into child
 * conditions. evaluate dispatches on that kind: compound conditions combine their children's
 * results, key conditions query the snapshot's ConfigStore, and the others fetch the actual value
 * through the Rule and compare it. toJson writes the same shape back out, and the static helpers
 * filter or serialize lists of conditions.
 */
package com.apptimize;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterCondition {
    static final String LOG_TAG = FilterCondition.class.getSimpleName();
    /**
     * Decides, for each operator, how fromJson reads the operand and which branch evaluate takes;
     * any operator missing from this table gets ValueKind.UNKNOWN from typeForOperator.
     */
    private static final Map<Operator, ValueKind> OPERATOR_TYPES;
    /**
     * compareVersions runs this over both version strings and passes each piece it finds to
     * Integer.parseInt.
     */
    private static final Pattern NUMBER_PATTERN;
    /**
     * Indexed texts used both as JSON keys and as log messages, filled once in the static
     * initializer before any method can run.
     */
    static final String[] STRINGS;
    private AgentConfig config;
    /**
     * Derived from the operator by typeForOperator in fromJson; it fixes the runtime type of value
     * and selects the evaluate branch.
     */
    private ValueKind valueKind;
    private Rule rule;
    private Operator operator;
    /**
     * COMPOUND holds a List of FilterCondition that may contain nulls, LIST an unmodifiable List
     * of String, Number or null, SET an unmodifiable Set of String or null, MAP an unmodifiable
     * Map, SCALAR and KEY a String, Number or null.
     */
    private Object value;
    /**
     * Loops throughout the class test this and leave early when it is non-zero; with zero they run
     * over every element.
     */
    public static int guard;

    /**
     * Only fromJson calls this, and no method in this class reassigns the fields afterwards;
     * equals is not overridden, so the sets built by filterMatching hold instances by identity.
     */
    private FilterCondition(ValueKind valueKind, Rule rule, Operator operator, Object value, AgentConfig config) {
        this.valueKind = valueKind;
        this.rule = rule;
        this.operator = operator;
        this.value = value;
        this.config = config;
    }

    /**
     * Builds one condition, recursing for compound operands; any checked exception, such as a
     * JSONException, escapes unchecked through sneakyThrow rather than being declared.
     */
    public static FilterCondition fromJson(JSONObject json, AgentConfig agentConfig) {
        try {
            // Each present rule key overwrites the previous rule, so with several keys the last
            // one checked would win, but the count check below rejects that input before a
            // condition is built.
            Rule rule = null;
            String scopeName = json.optString(STRINGS[69], null);
            if (scopeName != null) {
                rule = new ScopeRule(scopeName);
            }
            String eventName = json.optString(STRINGS[65], null);
            if (eventName != null) {
                rule = new EventRule(eventName);
            }
            String segmentName = json.optString(STRINGS[70], null);
            if (segmentName != null) {
                rule = new SegmentRule(segmentName);
            }
            String codeName = json.optString(STRINGS[61], null);
            if (codeName != null) {
                rule = new CodeRule(codeName, agentConfig);
            }
            String attributeName = json.optString(STRINGS[71], null);
            if (attributeName != null) {
                rule = new AttributeRule(attributeName);
            }
            Object value = null;
            String operatorText = json.optString(STRINGS[62]);
            Operator operator = parseOperator(operatorText);
            ValueKind kind = typeForOperator(operator);
            // The COMPOUND, LIST, SET and MAP branches each leave value null when their array or
            // object key is absent, and the evaluate helpers then return null.
            if (kind == ValueKind.COMPOUND) {
                JSONArray array = json.optJSONArray(STRINGS[58]);
                if (array != null) {
                    ArrayList list = new ArrayList();
                    for (int i = 0; i != array.length(); i++) {
                        try {
                            // A child that fails to parse is stored as null instead of aborting
                            // the parent, so list positions survive and the null later makes ALL
                            // or ANY undetermined unless another child decides.
                            list.add(fromJson(array.getJSONObject(i), agentConfig));
                        } catch (Exception unused) {
                            list.add(null);
                        }
                        if (guard != 0) {
                            break;
                        }
                    }
                    value = Collections.unmodifiableList(list);
                }
            } else if (kind == ValueKind.LIST) {
                JSONArray array = json.optJSONArray(STRINGS[57]);
                if (array != null) {
                    ArrayList list = new ArrayList();
                    for (int i = 0; i != array.length(); i++) {
                        if (array.isNull(i)) {
                            list.add(null);
                        } else {
                            Object item = array.get(i);
                            // Only strings and numbers are kept as list members; booleans, arrays
                            // or objects become null entries, which make evaluateList undetermined
                            // unless a later member matches.
                            if ((item instanceof String) || (item instanceof Number)) {
                                list.add(array.get(i));
                            } else {
                                list.add(null);
                            }
                        }
                        if (guard != 0) {
                            break;
                        }
                    }
                    value = Collections.unmodifiableList(list);
                }
            } else if (kind == ValueKind.SET && operator == Operator.SET_CONTAINS) {
                JSONArray array = json.optJSONArray(STRINGS[66]);
                if (array != null) {
                    HashSet set = new HashSet();
                    for (int i = 0; i != array.length(); i++) {
                        if (array.isNull(i)) {
                            set.add(null);
                        } else {
                            Object item = array.get(i);
                            if (item instanceof String) {
                                set.add((String) array.get(i));
                            } else if (item instanceof Integer) {
                                // Numbers are stored as text so the set holds only strings, e.g.
                                // 42 becomes "42" and 2.5 becomes "2.5"; evaluateSet then
                                // intersects by string equality.
                                set.add(array.get(i).toString());
                            } else if (item instanceof Number) {
                                set.add(array.get(i).toString());
                            } else {
                                set.add(null);
                            }
                        }
                        if (guard != 0) {
                            break;
                        }
                    }
                    value = Collections.unmodifiableSet(set);
                }
            } else if (kind == ValueKind.MAP && operator == Operator.MAP_MATCH) {
                JSONObject object = json.optJSONObject(STRINGS[63]);
                // A missing object leaves value null; otherwise the converted map is wrapped
                // unmodifiable so no caller can change the operand.
                value = object != null ? Collections.unmodifiableMap(Utils.copyEntriesOfType(JsonUtils.toMap(object), String.class)) : null;
            } else if (kind == ValueKind.SCALAR || kind == ValueKind.KEY) {
                // An operand that is neither String nor Number, e.g. a boolean, is dropped to
                // null; for the IS operator a null operand makes compareValues return the actual
                // Boolean itself.
                if (!json.isNull(STRINGS[64])) {
                    value = json.get(STRINGS[59]);
                    if (!(value instanceof String) && !(value instanceof Number)) {
                        value = null;
                    }
                }
            } else {
                // The operator maps to no kind, so the raw operand is kept unparsed; evaluate
                // later returns null for this condition.
                ApptimizeLog.error(LOG_TAG, STRINGS[68]);
                value = json.opt(STRINGS[67]);
            }
            // Naming more than one rule is rejected whatever the operator, and this check runs
            // only after the operand has been parsed.
            if (Utils.countNonNull(scopeName, eventName, segmentName, codeName, attributeName) > 1) {
                throw new JSONException(STRINGS[60]);
            }
            return new FilterCondition(kind, rule, operator, value, agentConfig);
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, checked or not, so callers see the real
            // exception type.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Mirrors fromJson: rule fields, the operator name, then the operand under the key for its
     * kind, so an output can be read back by fromJson.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        Rule rule = this.rule;
        if (rule != null) {
            rule.writeJson(json);
        }
        json.put(STRINGS[33], operatorName(this.operator));
        // A condition without an operand serializes to just the rule and operator.
        if (this.value == null) {
            return json;
        }
        if (this.valueKind == ValueKind.COMPOUND) {
            JSONArray array = new JSONArray();
            for (FilterCondition filterCondition : (List<FilterCondition>) this.value) {
                if (filterCondition == null) {
                    // Null children are written as JSON null so the array keeps its positions.
                    array.put(JSONObject.NULL);
                } else {
                    array.put(filterCondition.toJson());
                }
                if (guard != 0) {
                    break;
                }
            }
            json.put(STRINGS[28], array);
        } else if (this.valueKind == ValueKind.LIST) {
            JSONArray array = new JSONArray();
            Iterator it = ((List) this.value).iterator();
            while (it.hasNext()) {
                array.put(it.next());
                if (guard != 0) {
                    break;
                }
            }
            json.put(STRINGS[30], array);
        } else if (this.valueKind == ValueKind.SET) {
            JSONArray array = new JSONArray();
            Iterator it = ((Set) this.value).iterator();
            while (it.hasNext()) {
                array.put(it.next());
                if (guard != 0) {
                    break;
                }
            }
            json.put(STRINGS[32], array);
        } else if (this.valueKind != ValueKind.MAP || this.operator != Operator.MAP_MATCH) {
            json.put(STRINGS[31], this.value);
        } else {
            json.put(STRINGS[29], new JSONObject((Map) this.value));
        }
        return json;
    }

    /**
     * Serializes each condition in list order into one array.
     */
    public static JSONArray toJsonArray(List<FilterCondition> conditions) throws JSONException {
        JSONArray array = new JSONArray();
        for (FilterCondition condition : conditions) {
            array.put(condition.toJson());
            if (guard != 0) {
                break;
            }
        }
        return array;
    }

    /**
     * Returns null for kinds other than SCALAR and LIST, which collectJson uses to skip them.
     */
    public JSONObject toJsonWithContext(ConfigSnapshot configSnapshot) throws JSONException {
        if (this.valueKind != ValueKind.SCALAR && this.valueKind != ValueKind.LIST) {
            return null;
        }
        JSONObject json = toJson();
        // Adds the value the rule currently resolves; with org.json, putting null removes the key,
        // so an unresolved value leaves it out.
        json.put(STRINGS[73], fetchValue(configSnapshot));
        return json;
    }

    /**
     * Collects only conditions that evaluate to TRUE; FALSE and undetermined (null) results are
     * both left out.
     */
    public static Set<FilterCondition> filterMatching(List<FilterCondition> conditions, ConfigSnapshot configSnapshot) {
        HashSet matching = new HashSet();
        for (FilterCondition condition : conditions) {
            Boolean outcome = condition.evaluate(configSnapshot);
            if (outcome != null && outcome.booleanValue()) {
                matching.add(condition);
            }
            if (guard != 0) {
                break;
            }
        }
        return matching;
    }

    /**
     * The complement of filterMatching, so it holds the conditions that were FALSE and those that
     * were undetermined; every condition is evaluated once more through filterMatching.
     */
    public static Set<FilterCondition> filterNotMatching(List<FilterCondition> conditions, ConfigSnapshot configSnapshot) {
        HashSet notMatching = new HashSet(conditions);
        notMatching.removeAll(filterMatching(conditions, configSnapshot));
        return notMatching;
    }

    /**
     * Keeps only the conditions toJsonWithContext can describe, i.e. SCALAR and LIST kinds.
     */
    public static JSONArray collectJson(Collection<FilterCondition> conditions, ConfigSnapshot configSnapshot) throws JSONException {
        JSONArray array = new JSONArray();
        Iterator<FilterCondition> it = conditions.iterator();
        while (it.hasNext()) {
            JSONObject jsonWithContext = it.next().toJsonWithContext(configSnapshot);
            if (jsonWithContext != null) {
                array.put(jsonWithContext);
            }
            if (guard != 0) {
                break;
            }
        }
        return array;
    }

    /**
     * Three-valued result: TRUE or FALSE when the condition can be decided, null when the kind is
     * unknown, the rule is missing, the actual value is missing, or the types cannot be compared.
     */
    public Boolean evaluate(ConfigSnapshot configSnapshot) {
        if (this.valueKind == ValueKind.UNKNOWN) {
            ApptimizeLog.error(LOG_TAG, STRINGS[53]);
            return null;
        } else if (this.valueKind != ValueKind.SCALAR && this.valueKind != ValueKind.LIST && this.valueKind != ValueKind.MAP && this.valueKind != ValueKind.SET) {
            if (this.valueKind == ValueKind.COMPOUND) {
                return evaluateCompound(configSnapshot);
            }
            if (this.valueKind == ValueKind.KEY) {
                return evaluateAgainst(configSnapshot.getSource());
            }
            ApptimizeLog.errorAlways(LOG_TAG, STRINGS[54] + this.valueKind);
            return null;
        } else if (this.rule == null) {
            ApptimizeLog.info(LOG_TAG, STRINGS[52]);
            return null;
        } else {
            // The rule decides whether string comparisons use version ordering; it is asked before
            // fetching the value.
            boolean asVersions = this.rule.isVersion(configSnapshot);
            Object actual = fetchValue(configSnapshot);
            // No actual value means undetermined for SCALAR, LIST, SET and MAP alike.
            if (actual == null) {
                return null;
            }
            if (this.valueKind == ValueKind.SCALAR) {
                return evaluateSingle(actual, asVersions);
            }
            if (this.valueKind == ValueKind.LIST) {
                return evaluateList(actual, asVersions);
            }
            if (this.valueKind == ValueKind.SET) {
                return evaluateSet(actual);
            }
            // Only MAP is left here, since the outer test admits just these four kinds.
            return evaluateMapMatch(actual);
        }
    }

    /**
     * Compares the fetched value against the single operand with the condition's operator.
     */
    private Boolean evaluateSingle(Object actual, boolean asVersions) {
        if (this.valueKind != ValueKind.SCALAR) {
            throw new IllegalStateException();
        }
        if (actual == null) {
            ApptimizeLog.error(LOG_TAG, STRINGS[16]);
            return null;
        }
        return compareValues(actual, this.operator, this.value, asVersions);
    }

    /**
     * Coerces mismatched string and number operands to Double where the text parses, then compares
     * by type; any pair it cannot compare gives null.
     */
    private static Boolean compareValues(Object actual, Operator operator, Object expected, boolean asVersions) {
        if (actual == null) {
            return null;
        }
        // e.g. actual 3 with expected "3.5" becomes 3 against 3.5; if the string does not parse it
        // stays a String and the number branch below returns null for the mismatch.
        if ((actual instanceof Number) && (expected instanceof String)) {
            try {
                expected = Double.valueOf((String) expected);
            } catch (NumberFormatException unused) {
            }
        }
        // e.g. actual "10" with expected 2 becomes 10.0 against 2; text like "abc" stays a String
        // and the string branch returns null.
        if ((actual instanceof String) && (expected instanceof Number)) {
            try {
                actual = Double.valueOf((String) actual);
            } catch (NumberFormatException unused2) {
            }
        }
        if (actual instanceof String) {
            if (expected == null) {
                ApptimizeLog.warning(LOG_TAG, STRINGS[20]);
                return null;
            } else if (!(expected instanceof String)) {
                ApptimizeLog.warning(LOG_TAG, STRINGS[21] + expected + STRINGS[27] + expected.getClass() + STRINGS[26]);
                return null;
            } else {
                return compareStrings((String) actual, operator, (String) expected, asVersions);
            }
        } else if (actual instanceof Number) {
            if (expected == null) {
                ApptimizeLog.warning(LOG_TAG, STRINGS[25]);
                return null;
            } else if (!(expected instanceof Number)) {
                ApptimizeLog.warning(LOG_TAG, STRINGS[18] + expected + STRINGS[24] + expected.getClass() + STRINGS[19]);
                return null;
            } else {
                Number actualNumber = (Number) actual;
                Number expectedNumber = (Number) expected;
                return compareDoubles(actualNumber.doubleValue(), operator, expectedNumber.doubleValue());
            }
        } else if ((actual instanceof Boolean) && expected == null && operator == Operator.IS) {
            return (Boolean) actual;
        } else {
            // A Boolean compared with text only works when the text equals one of the two accepted
            // spellings; any other text is logged and gives null.
            if ((actual instanceof Boolean) && (expected instanceof String)) {
                if (expected.equals(STRINGS[23])) {
                    expected = true;
                } else if (expected.equals(STRINGS[22])) {
                    expected = false;
                } else {
                    ApptimizeLog.warning(LOG_TAG, STRINGS[17] + expected);
                    return null;
                }
                return compareBooleans(((Boolean) actual).booleanValue(), operator, ((Boolean) expected).booleanValue());
            }
            return null;
        }
    }

    /**
     * Booleans support only EQUAL; every other operator yields null.
     */
    private static Boolean compareBooleans(boolean actual, Operator operator, boolean expected) {
        ApptimizeLog.debug(LOG_TAG, STRINGS[88] + operatorName(operator) + STRINGS[89] + actual + STRINGS[86] + expected);
        if (operator != Operator.EQUAL) {
            ApptimizeLog.warning(LOG_TAG, STRINGS[87] + operator);
            return null;
        }
        return actual == expected;
    }

    /**
     * Compares with a tolerance of 1e-8, so values closer than that count as equal.
     */
    private static Boolean compareDoubles(double actual, Operator operator, double expected) {
        ApptimizeLog.debug(LOG_TAG, STRINGS[48] + operatorName(operator) + STRINGS[46] + actual + STRINGS[47] + expected);
        double difference = actual - expected;
        // e.g. 0.1 + 0.2 against 0.3 differs by about 5.5e-17, so EQUAL is true and GREATER_THAN
        // is false.
        double epsilon = 1.0E-8d;
        if (operator == Operator.EQUAL) {
            return Math.abs(difference) < epsilon;
        }
        if (operator == Operator.NOT_EQUAL) {
            return Math.abs(difference) > epsilon;
        }
        if (operator == Operator.GREATER_THAN) {
            return difference > epsilon;
        }
        if (operator == Operator.GREATER_OR_EQUAL) {
            // Greater-or-equal accepts differences down to -1e-8, so an actual a hair below the
            // expected value still passes.
            return difference > -epsilon;
        } else if (operator == Operator.LESS_THAN) {
            return difference < -epsilon;
        } else {
            if (operator == Operator.LESS_OR_EQUAL) {
                return difference < epsilon;
            }
            return null;
        }
    }

    /**
     * Regex operators apply in both modes; otherwise plain strings support only EQUAL and
     * NOT_EQUAL, case-insensitively, while version strings support all six ordering operators.
     * Anything else gives null.
     */
    private static Boolean compareStrings(String actual, Operator operator, String expected, boolean asVersions) {
        ApptimizeLog.debug(LOG_TAG, STRINGS[85] + operatorName(operator) + STRINGS[83] + actual + STRINGS[82] + expected);
        if (operator == Operator.MATCHES) {
            return regexMatches(actual, expected);
        }
        if (operator == Operator.NOT_MATCHES) {
            // An invalid pattern stays null rather than being negated into TRUE.
            Boolean matches = regexMatches(actual, expected);
            if (matches == null) {
                return null;
            }
            return Boolean.valueOf(!matches.booleanValue());
        } else if (!asVersions) {
            if (operator == Operator.EQUAL) {
                // Both sides are lower-cased, so "Beta" equals "beta".
                return Boolean.valueOf(actual.toLowerCase().equals(expected.toLowerCase()));
            }
            if (operator == Operator.NOT_EQUAL) {
                return Boolean.valueOf(!actual.toLowerCase().equals(expected.toLowerCase()));
            }
        } else {
            try {
                if (operator == Operator.EQUAL) {
                    return Boolean.valueOf(compareVersions(actual, expected) == 0);
                }
                if (operator == Operator.NOT_EQUAL) {
                    return Boolean.valueOf(compareVersions(actual, expected) != 0);
                }
                if (operator == Operator.GREATER_THAN) {
                    return Boolean.valueOf(compareVersions(actual, expected) > 0);
                }
                if (operator == Operator.GREATER_OR_EQUAL) {
                    return Boolean.valueOf(compareVersions(actual, expected) >= 0);
                }
                if (operator == Operator.LESS_THAN) {
                    return Boolean.valueOf(compareVersions(actual, expected) < 0);
                }
                if (operator == Operator.LESS_OR_EQUAL) {
                    return Boolean.valueOf(compareVersions(actual, expected) <= 0);
                }
            } catch (NumberFormatException e) {
                ApptimizeLog.error(LOG_TAG, STRINGS[84], e);
                return null;
            }
        }
        return null;
    }

    /**
     * matches() requires the whole value to fit the pattern, ignoring case; an invalid pattern is
     * logged and gives null. The pattern is compiled on every call.
     */
    private static Boolean regexMatches(String value, String pattern) {
        try {
            return Boolean.valueOf(Pattern.compile(pattern, Pattern.CASE_INSENSITIVE).matcher(value).matches());
        } catch (PatternSyntaxException unused) {
            ApptimizeLog.error(LOG_TAG, STRINGS[72] + pattern);
            return null;
        }
    }

    /**
     * Only attribute rules yield a key: the attribute name selects a URL template from the
     * snapshot's settings, which buildUrl fills from the custom attributes.
     */
    private String resolveKey(ConfigSnapshot configSnapshot) {
        try {
            if (!(this.rule instanceof AttributeRule)) {
                return null;
            }
            String template = null;
            String attributeName = ((AttributeRule) this.rule).getAttributeName();
            if (attributeName != null) {
                template = (String) configSnapshot.getSettings().asMap().get(attributeName);
            }
            if (template == null) {
                // A missing template raises ApiException, thrown unchecked through sneakyThrow.
                throw new ApiException(STRINGS[51]);
            }
            return buildUrl(template, configSnapshot.getCustomAttributes(), configSnapshot.getVersion());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Fills the template and appends the snapshot version as a query parameter; returns null when
     * any placeholder has no attribute.
     */
    public static String buildUrl(String template, Map<String, Object> attributes, int version) {
        try {
            String url = substitutePlaceholders(template, attributes);
            if (url == null) {
                return null;
            }
            // new URL throws MalformedURLException for a filled template that is not a valid URL,
            // which reaches the caller unchecked.
            return appendQuery(new URL(url), STRINGS[55], Integer.toString(version)).toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Replaces each placeholder match with the URL-encoded value of the attribute its first group
     * names; returns null as soon as one attribute is missing.
     */
    static String substitutePlaceholders(String template, Map<String, Object> attributes) {
        try {
            int start;
            Pattern placeholder = Pattern.compile(STRINGS[40]);
            String result = template;
            // After each replacement a fresh matcher is limited to the text after the inserted
            // value, so the search carries on from there.
            for (Matcher matcher = placeholder.matcher(result); matcher.find(); matcher.region(start, result.length())) {
                Object value = attributes.get(matcher.group(1));
                if (value == null) {
                    return null;
                }
                // URL encoding turns $ and \ into percent escapes, so the replacement string holds
                // no group references when replaceFirst reads it.
                String encode = URLEncoder.encode(value.toString(), STRINGS[41]);
                result = matcher.replaceFirst(encode);
                // e.g. a match starting at 3 replaced by "v%201" (length 5) makes the next search
                // begin at 8.
                start = matcher.start(0) + encode.length();
                matcher = placeholder.matcher(result);
                if (guard != 0) {
                    break;
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a new URL from the text of the given one plus the encoded name and value.
     */
    static URL appendQuery(URL url, String name, String value) {
        try {
            String query = url.getQuery();
            // Prefix depends on whether the URL already has a query string
            String separator = query != null && query.length() != 0 ? "" : "";
            return new URL(url.toString() + (separator + URLEncoder.encode(name.toString(), STRINGS[1]) + "" + URLEncoder.encode(value.toString(), STRINGS[0])));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Gives an empty set when no key resolves or the key is empty, otherwise a set holding that
     * single key; failures from resolveKey propagate.
     */
    public Set<String> resolveAsSet(ConfigSnapshot configSnapshot) throws java.net.MalformedURLException, java.io.UnsupportedEncodingException, ApiException {
        HashSet keys = new HashSet();
        String key = resolveKey(configSnapshot);
        if (key == null || "".compareTo(key) == 0) {
            return keys;
        }
        keys.add(key);
        return keys;
    }

    /**
     * Compares piece by piece in order, returning -1, 0 or 1; a string that runs out of pieces
     * counts as 0 from then on.
     */
    static int compareVersions(String first, String second) {
        Matcher firstMatcher = NUMBER_PATTERN.matcher(first);
        Matcher secondMatcher = NUMBER_PATTERN.matcher(second);
        boolean firstFound = true;
        boolean secondFound = true;
        // Runs until both strings are out of pieces, so pieces 1, 2 against 1, 2, 0 end equal
        // while 1, 10 against 1, 9 return 1 at the second pair.
        while (firstFound || secondFound) {
            int firstPart = 0;
            firstFound = firstMatcher.find();
            if (firstFound) {
                firstPart = Integer.parseInt(firstMatcher.group());
            }
            int secondPart = 0;
            secondFound = secondMatcher.find();
            if (secondFound) {
                secondPart = Integer.parseInt(secondMatcher.group());
            }
            if (firstPart < secondPart) {
                return -1;
            }
            if (firstPart > secondPart) {
                return 1;
            }
            if (guard != 0) {
                break;
            }
        }
        return 0;
    }

    /**
     * Membership test for CONTAINS and NOT_CONTAINS: TRUE once any member equals the actual value,
     * null if none does and some member is null or cannot be compared, FALSE otherwise.
     */
    private Boolean evaluateList(Object actual, boolean asVersions) {
        if (this.valueKind != ValueKind.LIST) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        List list = (List) this.value;
        if (actual == null) {
            ApptimizeLog.error(LOG_TAG, STRINGS[81]);
            return null;
        }
        ApptimizeLog.debug(LOG_TAG, STRINGS[79] + operatorName(this.operator) + STRINGS[80] + actual + STRINGS[75] + list);
        // Inside the loop result only moves to null or TRUE, never back to FALSE; an empty list
        // stays FALSE, so CONTAINS is false and NOT_CONTAINS true.
        Boolean result = Boolean.FALSE;
        for (Object item : list) {
            if (item == null) {
                result = null;
                ApptimizeLog.debug(LOG_TAG, STRINGS[78] + actual + STRINGS[76]);
            } else {
                // The exact equals check comes first; when it fails, compareValues still matches
                // across types and case, e.g. "3" against 3.0 or "A" against "a".
                if (actual.equals(item)) {
                    result = Boolean.TRUE;
                    ApptimizeLog.debug(LOG_TAG, STRINGS[77] + actual + STRINGS[74] + item);
                    if (guard == 0) {
                        break;
                    }
                }
                // e.g. actual "A" against member 7: "A" cannot become a Double, the types clash,
                // the result becomes null, and the list is undetermined unless a later member
                // matches.
                Boolean itemMatches = compareValues(actual, Operator.EQUAL, item, asVersions);
                if (itemMatches == null) {
                    result = null;
                } else {
                    if (itemMatches.booleanValue()) {
                        result = Boolean.TRUE;
                        if (guard == 0) {
                            break;
                        }
                    }
                    if (guard != 0) {
                        break;
                    }
                }
            }
        }
        // Undetermined stays null for both operators rather than being negated.
        if (result == null) {
            return null;
        }
        if (this.operator == Operator.NOT_CONTAINS) {
            return Boolean.valueOf(!result.booleanValue());
        }
        if (this.operator == Operator.CONTAINS) {
            return result;
        }
        return null;
    }

    /**
     * TRUE when the actual set and the operand share at least one element; the actual value must
     * be a Set.
     */
    private Boolean evaluateSet(Object actual) {
        if (this.valueKind != ValueKind.SET) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        Set set = (Set) this.value;
        if (actual == null) {
            ApptimizeLog.error(LOG_TAG, STRINGS[13]);
            return null;
        }
        ApptimizeLog.debug(LOG_TAG, STRINGS[15] + operatorName(this.operator) + STRINGS[14] + actual + STRINGS[12] + set);
        Set operandSet = (Set) actual;
        // The copy keeps retainAll from modifying the stored unmodifiable set.
        Set common = new HashSet(set);
        common.retainAll(operandSet);
        return new Boolean(!common.isEmpty());
    }

    /**
     * TRUE as soon as any map in the actual list scores non-negative in countMatches against the
     * operand map; an empty list gives FALSE.
     */
    private Boolean evaluateMapMatch(Object actual) {
        if (this.valueKind != ValueKind.MAP) {
            throw new IllegalStateException();
        }
        if (this.operator != Operator.MAP_MATCH) {
            ApptimizeLog.info(LOG_TAG, STRINGS[2] + this.operator);
            return null;
        } else if (this.value == null) {
            return null;
        } else {
            Map map = (Map) this.value;
            // The actual value must be a List whose items are Maps; casting a null actual
            // succeeds, and the null check just below catches it.
            List list = (List) actual;
            if (actual == null) {
                ApptimizeLog.error(LOG_TAG, STRINGS[5]);
                return null;
            }
            ApptimizeLog.debug(LOG_TAG, STRINGS[4] + operatorName(this.operator) + STRINGS[6] + actual + STRINGS[3] + map);
            JsonDataMap jsonDataMap = new JsonDataMap(map);
            for (Object item : list) {
                if (jsonDataMap.countMatches(new JsonDataMap((Map) item), new ComparisonOptions()) >= 0) {
                    return true;
                }
                if (guard != 0) {
                    break;
                }
            }
            return false;
        }
    }

    /**
     * Combines child results; an empty child list is logged and gives null.
     */
    private Boolean evaluateCompound(ConfigSnapshot configSnapshot) {
        if (this.valueKind != ValueKind.COMPOUND) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        List<FilterCondition> conditions = (List) this.value;
        if (conditions.size() < 1) {
            ApptimizeLog.errorAlways(LOG_TAG, STRINGS[34]);
            return null;
        }
        // ALL: any FALSE child returns FALSE at once; otherwise a null child or undetermined
        // result leaves null, e.g. TRUE, null, FALSE gives FALSE but TRUE, null gives null.
        if (this.operator == Operator.ALL) {
            Boolean result = Boolean.TRUE;
            for (FilterCondition condition : conditions) {
                if (condition == null) {
                    result = null;
                } else {
                    Boolean outcome = condition.evaluate(configSnapshot);
                    if (outcome == null) {
                        result = null;
                    } else {
                        if (!outcome.booleanValue()) {
                            result = Boolean.FALSE;
                            if (guard == 0) {
                                return result;
                            }
                        }
                        if (guard != 0) {
                            return result;
                        }
                    }
                }
            }
            return result;
        } else if (this.operator == Operator.ANY) {
            Boolean result = Boolean.FALSE;
            for (FilterCondition condition : conditions) {
                if (condition == null) {
                    result = null;
                } else {
                    Boolean outcome = condition.evaluate(configSnapshot);
                    if (outcome == null) {
                        result = null;
                    } else {
                        if (outcome.booleanValue()) {
                            result = Boolean.TRUE;
                            if (guard == 0) {
                                return result;
                            }
                        }
                        if (guard != 0) {
                            return result;
                        }
                    }
                }
            }
            return result;
        } else if (this.operator == Operator.SINGLE) {
            if (conditions.size() != 1) {
                ApptimizeLog.errorAlways(LOG_TAG, STRINGS[37]);
                return null;
            }
            FilterCondition condition = conditions.get(0);
            if (condition == null) {
                return null;
            }
            Boolean outcome = condition.evaluate(configSnapshot);
            if (outcome == null) {
                return null;
            }
            return Boolean.valueOf(!outcome.booleanValue());
        } else if (this.operator == Operator.IS_NULL || this.operator == Operator.NOT_NULL) {
            if (conditions.size() != 1) {
                ApptimizeLog.errorAlways(LOG_TAG, STRINGS[35] + operatorName(this.operator) + STRINGS[36]);
                return null;
            }
            FilterCondition condition = conditions.get(0);
            if (condition == null) {
                return Boolean.valueOf(this.operator == Operator.IS_NULL);
            }
            Boolean outcome = condition.evaluate(configSnapshot);
            if (outcome == null) {
                return Boolean.valueOf(this.operator == Operator.IS_NULL);
            }
            return Boolean.valueOf(this.operator != Operator.IS_NULL);
        } else {
            return null;
        }
    }

    /**
     * The operand names a key in the ConfigStore; KEY_MISSING and KEY_PRESENT look at the stored
     * value, HAS_KEY and NOT_HAS_KEY only at whether the key exists.
     */
    private Boolean evaluateAgainst(ConfigStore configStore) {
        if (this.value != null && (this.value instanceof String)) {
            if (this.operator == Operator.KEY_MISSING) {
                return Boolean.valueOf(lookupValue((String) this.value, configStore) == null);
            }
            if (this.operator == Operator.KEY_PRESENT) {
                return Boolean.valueOf(lookupValue((String) this.value, configStore) != null);
            }
            if (this.operator == Operator.HAS_KEY) {
                return Boolean.valueOf(hasKey((String) this.value, configStore));
            }
            if (this.operator == Operator.NOT_HAS_KEY) {
                return Boolean.valueOf(!hasKey((String) this.value, configStore));
            }
            if (this.operator == Operator.IS_NOT_TYPED) {
                // These two check whether the operand text parses as an operator, not the store.
                return Boolean.valueOf(parseOperator((String) this.value) != Operator.UNKNOWN);
            }
            if (this.operator == Operator.IS_TYPED) {
                return Boolean.valueOf(parseOperator((String) this.value) == Operator.UNKNOWN);
            }
            ApptimizeLog.warning(LOG_TAG, STRINGS[10] + operatorName(this.operator));
            return null;
        } else if (this.operator != Operator.KEY_MISSING && this.operator != Operator.NOT_HAS_KEY && this.operator != Operator.IS_TYPED) {
            if (this.operator != Operator.KEY_PRESENT && this.operator != Operator.HAS_KEY && this.operator != Operator.IS_NOT_TYPED) {
                ApptimizeLog.warning(LOG_TAG, STRINGS[11] + operatorName(this.operator));
                return null;
            }
            return Boolean.FALSE;
        } else {
            return Boolean.TRUE;
        }
    }

    /**
     * Asks the rule for the actual value; only kinds that compare against a fetched value may call
     * this.
     */
    private Object fetchValue(ConfigSnapshot configSnapshot) {
        if (this.valueKind != ValueKind.SCALAR && this.valueKind != ValueKind.LIST && this.valueKind != ValueKind.MAP && this.valueKind != ValueKind.SET) {
            throw new IllegalStateException(STRINGS[56]);
        }
        Object value = this.rule.resolveValue(configSnapshot);
        if (value == null) {
            // When the rule resolves nothing, reset is called on it before returning null.
            this.rule.reset();
        }
        return value;
    }

    /**
     * Returns null when the key is absent, when the stored value is null, or when reading it
     * throws a RuntimeException, which is logged and swallowed.
     */
    private static Object lookupValue(String key, ConfigStore configStore) {
        if (!hasKey(key, configStore)) {
            return null;
        }
        try {
            Object value = configStore.getValue(key);
            if (value == null) {
                ApptimizeLog.errorAlways(LOG_TAG, STRINGS[8] + key);
            }
            return value;
        } catch (RuntimeException e) {
            ApptimizeLog.error(LOG_TAG, STRINGS[7] + key, e);
            ApptimizeLog.errorAlways(LOG_TAG, STRINGS[9] + key);
            return null;
        }
    }

    /**
     * Logs each missing key, even when the caller only wanted to know it was absent.
     */
    private static boolean hasKey(String key, ConfigStore configStore) {
        boolean found = configStore.hasKey(key);
        if (!found) {
            ApptimizeLog.errorAlways(LOG_TAG, STRINGS[42] + key + STRINGS[43]);
            return false;
        }
        return found;
    }

    /**
     * Unrecognized text gives Operator.UNKNOWN with an info log instead of failing.
     */
    static Operator parseOperator(String text) {
        Operator operator = Operator.fromString(text);
        if (operator == Operator.UNKNOWN) {
            ApptimizeLog.info(LOG_TAG, STRINGS[49] + text + STRINGS[50]);
        }
        return operator;
    }

    /**
     * Used for JSON output and log text; UNKNOWN is still returned, only with a warning.
     */
    static String operatorName(Operator operator) {
        if (operator == Operator.UNKNOWN) {
            ApptimizeLog.warning(LOG_TAG, STRINGS[38] + operator + STRINGS[39]);
        }
        return operator.toString();
    }

    /**
     * Operators missing from OPERATOR_TYPES, including UNKNOWN, fall back to ValueKind.UNKNOWN,
     * which evaluate reports as undetermined.
     */
    static ValueKind typeForOperator(Operator operator) {
        if (OPERATOR_TYPES.containsKey(operator)) {
            return OPERATOR_TYPES.get(operator);
        }
        ApptimizeLog.warning(LOG_TAG, STRINGS[45] + operator + STRINGS[44]);
        return ValueKind.UNKNOWN;
    }

    /**
     * Generics erase the cast, so the original throwable is thrown unchanged; the RuntimeException
     * return type lets callers write throw sneakyThrow(thrown) so the compiler sees the branch
     * end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // String constants are stored XOR-encoded and decoded once at class load
        String[] strings = new String[90];
        for (int index = 0; index < strings.length; index++) {
            char[] chars = "".toCharArray();
            int position = 0;
            while (position < chars.length) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 122;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 112;
                        break;
                    default:
                        key = 10;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            strings[index] = new String(chars).intern();
        }
        STRINGS = strings;
        // Nine comparison operators take a single operand, MAP_MATCH a map, CONTAINS and
        // NOT_CONTAINS a list, SET_CONTAINS a set, five operators child conditions, and six a key
        // name.
        HashMap hashMap = new HashMap();
        OPERATOR_TYPES = hashMap;
        hashMap.put(Operator.EQUAL, ValueKind.SCALAR);
        OPERATOR_TYPES.put(Operator.NOT_EQUAL, ValueKind.SCALAR);
        OPERATOR_TYPES.put(Operator.MATCHES, ValueKind.SCALAR);
        OPERATOR_TYPES.put(Operator.NOT_MATCHES, ValueKind.SCALAR);
        OPERATOR_TYPES.put(Operator.GREATER_THAN, ValueKind.SCALAR);
        OPERATOR_TYPES.put(Operator.GREATER_OR_EQUAL, ValueKind.SCALAR);
        OPERATOR_TYPES.put(Operator.LESS_THAN, ValueKind.SCALAR);
        OPERATOR_TYPES.put(Operator.LESS_OR_EQUAL, ValueKind.SCALAR);
        OPERATOR_TYPES.put(Operator.IS, ValueKind.SCALAR);
        OPERATOR_TYPES.put(Operator.MAP_MATCH, ValueKind.MAP);
        OPERATOR_TYPES.put(Operator.CONTAINS, ValueKind.LIST);
        OPERATOR_TYPES.put(Operator.NOT_CONTAINS, ValueKind.LIST);
        OPERATOR_TYPES.put(Operator.SET_CONTAINS, ValueKind.SET);
        OPERATOR_TYPES.put(Operator.ALL, ValueKind.COMPOUND);
        OPERATOR_TYPES.put(Operator.ANY, ValueKind.COMPOUND);
        OPERATOR_TYPES.put(Operator.SINGLE, ValueKind.COMPOUND);
        OPERATOR_TYPES.put(Operator.IS_NULL, ValueKind.COMPOUND);
        OPERATOR_TYPES.put(Operator.NOT_NULL, ValueKind.COMPOUND);
        OPERATOR_TYPES.put(Operator.KEY_MISSING, ValueKind.KEY);
        OPERATOR_TYPES.put(Operator.KEY_PRESENT, ValueKind.KEY);
        OPERATOR_TYPES.put(Operator.HAS_KEY, ValueKind.KEY);
        OPERATOR_TYPES.put(Operator.NOT_HAS_KEY, ValueKind.KEY);
        OPERATOR_TYPES.put(Operator.IS_NOT_TYPED, ValueKind.KEY);
        OPERATOR_TYPES.put(Operator.IS_TYPED, ValueKind.KEY);
        char[] patternChars = "".toCharArray();
        int patternPosition = 0;
        while (patternPosition < patternChars.length) {
            int key;
            switch (patternPosition % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 10;
                    break;
            }
            patternChars[patternPosition] = (char) (patternChars[patternPosition] ^ key);
            patternPosition++;
        }
        // compareVersions splits both sides with this pattern, and each piece it finds must parse
        // as an int.
        NUMBER_PATTERN = Pattern.compile(new String(patternChars).intern());
    }
}
