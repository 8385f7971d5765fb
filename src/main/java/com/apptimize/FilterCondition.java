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
    private static final Map<Operator, ValueKind> OPERATOR_TYPES;
    private static final Pattern NUMBER_PATTERN;
    static final String[] STRINGS;
    private AgentConfig context;
    private ValueKind valueKind;
    private Rule rule;
    private Operator operator;
    private Object value;
    public static int guard;

    private FilterCondition(ValueKind valueKind, Rule rule, Operator operator, Object obj, AgentConfig agentConfig) {
        this.valueKind = valueKind;
        this.rule = rule;
        this.operator = operator;
        this.value = obj;
        this.context = agentConfig;
    }

    public static FilterCondition fromJson(JSONObject jSONObject, AgentConfig agentConfig) {
        try {
            Rule codeRule = null;
            String optString = jSONObject.optString(STRINGS[69], null);
            if (optString != null) {
                codeRule = new ScopeRule(optString);
            }
            String optString2 = jSONObject.optString(STRINGS[65], null);
            if (optString2 != null) {
                codeRule = new EventRule(optString2);
            }
            String optString3 = jSONObject.optString(STRINGS[70], null);
            if (optString3 != null) {
                codeRule = new SegmentRule(optString3);
            }
            String optString4 = jSONObject.optString(STRINGS[61], null);
            if (optString4 != null) {
                codeRule = new CodeRule(optString4, agentConfig);
            }
            String optString5 = jSONObject.optString(STRINGS[71], null);
            if (optString5 != null) {
                codeRule = new AttributeRule(optString5);
            }
            Object obj = null;
            String optString6 = jSONObject.optString(STRINGS[62]);
            Operator parseOperator = parseOperator(optString6);
            ValueKind typeForOperator = typeForOperator(parseOperator);
            if (typeForOperator == ValueKind.COMPOUND) {
                JSONArray optJSONArray = jSONObject.optJSONArray(STRINGS[58]);
                if (optJSONArray != null) {
                    ArrayList arrayList = new ArrayList();
                    for (int i = 0; i != optJSONArray.length(); i++) {
                        try {
                            arrayList.add(fromJson(optJSONArray.getJSONObject(i), agentConfig));
                        } catch (Exception unused) {
                            arrayList.add(null);
                        }
                        if (guard != 0) {
                            break;
                        }
                    }
                    obj = Collections.unmodifiableList(arrayList);
                }
            } else if (typeForOperator == ValueKind.LIST) {
                JSONArray optJSONArray2 = jSONObject.optJSONArray(STRINGS[57]);
                if (optJSONArray2 != null) {
                    ArrayList arrayList2 = new ArrayList();
                    for (int i2 = 0; i2 != optJSONArray2.length(); i2++) {
                        if (optJSONArray2.isNull(i2)) {
                            arrayList2.add(null);
                        } else {
                            Object obj2 = optJSONArray2.get(i2);
                            if ((obj2 instanceof String) || (obj2 instanceof Number)) {
                                arrayList2.add(optJSONArray2.get(i2));
                            } else {
                                arrayList2.add(null);
                            }
                        }
                        if (guard != 0) {
                            break;
                        }
                    }
                    obj = Collections.unmodifiableList(arrayList2);
                }
            } else if (typeForOperator == ValueKind.SET && parseOperator == Operator.SET_CONTAINS) {
                JSONArray optJSONArray3 = jSONObject.optJSONArray(STRINGS[66]);
                if (optJSONArray3 != null) {
                    HashSet hashSet = new HashSet();
                    for (int i3 = 0; i3 != optJSONArray3.length(); i3++) {
                        if (optJSONArray3.isNull(i3)) {
                            hashSet.add(null);
                        } else {
                            Object obj3 = optJSONArray3.get(i3);
                            if (obj3 instanceof String) {
                                hashSet.add((String) optJSONArray3.get(i3));
                            } else if (obj3 instanceof Integer) {
                                hashSet.add(optJSONArray3.get(i3).toString());
                            } else if (obj3 instanceof Number) {
                                hashSet.add(optJSONArray3.get(i3).toString());
                            } else {
                                hashSet.add(null);
                            }
                        }
                        if (guard != 0) {
                            break;
                        }
                    }
                    obj = Collections.unmodifiableSet(hashSet);
                }
            } else if (typeForOperator == ValueKind.MAP && parseOperator == Operator.MAP_MATCH) {
                JSONObject optJSONObject = jSONObject.optJSONObject(STRINGS[63]);
                obj = optJSONObject != null ? Collections.unmodifiableMap(Utils.copyEntriesOfType(JsonUtils.toMap(optJSONObject), String.class)) : null;
            } else if (typeForOperator == ValueKind.SCALAR || typeForOperator == ValueKind.KEY) {
                if (!jSONObject.isNull(STRINGS[64])) {
                    obj = jSONObject.get(STRINGS[59]);
                    if (!(obj instanceof String) && !(obj instanceof Number)) {
                        obj = null;
                    }
                }
            } else {
                ApptimizeLog.error(LOG_TAG, STRINGS[68]);
                obj = jSONObject.opt(STRINGS[67]);
            }
            if (Utils.countNonNull(optString, optString2, optString3, optString4, optString5) > 1) {
                throw new JSONException(STRINGS[60]);
            }
            return new FilterCondition(typeForOperator, codeRule, parseOperator, obj, agentConfig);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        Rule rule = this.rule;
        if (rule != null) {
            rule.writeJson(jSONObject);
        }
        jSONObject.put(STRINGS[33], operatorName(this.operator));
        if (this.value == null) {
            return jSONObject;
        }
        if (this.valueKind == ValueKind.COMPOUND) {
            JSONArray jSONArray = new JSONArray();
            for (FilterCondition filterCondition : (List<FilterCondition>) this.value) {
                if (filterCondition == null) {
                    jSONArray.put(JSONObject.NULL);
                } else {
                    jSONArray.put(filterCondition.toJson());
                }
                if (guard != 0) {
                    break;
                }
            }
            jSONObject.put(STRINGS[28], jSONArray);
        } else if (this.valueKind == ValueKind.LIST) {
            JSONArray jSONArray = new JSONArray();
            Iterator it = ((List) this.value).iterator();
            while (it.hasNext()) {
                jSONArray.put(it.next());
                if (guard != 0) {
                    break;
                }
            }
            jSONObject.put(STRINGS[30], jSONArray);
        } else if (this.valueKind == ValueKind.SET) {
            JSONArray jSONArray2 = new JSONArray();
            Iterator it2 = ((Set) this.value).iterator();
            while (it2.hasNext()) {
                jSONArray2.put(it2.next());
                if (guard != 0) {
                    break;
                }
            }
            jSONObject.put(STRINGS[32], jSONArray2);
        } else if (this.valueKind != ValueKind.MAP || this.operator != Operator.MAP_MATCH) {
            jSONObject.put(STRINGS[31], this.value);
        } else {
            jSONObject.put(STRINGS[29], new JSONObject((Map) this.value));
        }
        return jSONObject;
    }

    public static JSONArray toJsonArray(List<FilterCondition> list) throws JSONException {
        JSONArray jSONArray = new JSONArray();
        for (FilterCondition filterCondition : list) {
            jSONArray.put(filterCondition.toJson());
            if (guard != 0) {
                break;
            }
        }
        return jSONArray;
    }

    public JSONObject toJsonWithContext(ConfigSnapshot configSnapshot) throws JSONException {
        if (this.valueKind != ValueKind.SCALAR && this.valueKind != ValueKind.LIST) {
            return null;
        }
        JSONObject json = toJson();
        json.put(STRINGS[73], fetchValue(configSnapshot));
        return json;
    }

    public static Set<FilterCondition> filterMatching(List<FilterCondition> list, ConfigSnapshot configSnapshot) {
        HashSet hashSet = new HashSet();
        for (FilterCondition filterCondition : list) {
            Boolean evaluate = filterCondition.evaluate(configSnapshot);
            if (evaluate != null && evaluate.booleanValue()) {
                hashSet.add(filterCondition);
            }
            if (guard != 0) {
                break;
            }
        }
        return hashSet;
    }

    public static Set<FilterCondition> filterNotMatching(List<FilterCondition> list, ConfigSnapshot configSnapshot) {
        HashSet hashSet = new HashSet(list);
        hashSet.removeAll(filterMatching(list, configSnapshot));
        return hashSet;
    }

    public static JSONArray collectJson(Collection<FilterCondition> collection, ConfigSnapshot configSnapshot) throws JSONException {
        JSONArray jSONArray = new JSONArray();
        Iterator<FilterCondition> it = collection.iterator();
        while (it.hasNext()) {
            JSONObject jsonWithContext = it.next().toJsonWithContext(configSnapshot);
            if (jsonWithContext != null) {
                jSONArray.put(jsonWithContext);
            }
            if (guard != 0) {
                break;
            }
        }
        return jSONArray;
    }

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
            boolean matches = this.rule.matches(configSnapshot);
            Object fetchValue = fetchValue(configSnapshot);
            if (fetchValue == null) {
                return null;
            }
            if (this.valueKind == ValueKind.SCALAR) {
                return evaluateSingle(fetchValue, matches);
            }
            if (this.valueKind == ValueKind.LIST) {
                return evaluateList(fetchValue, matches);
            }
            if (this.valueKind == ValueKind.SET) {
                return evaluateSet(fetchValue);
            }
            return evaluateMapMatch(fetchValue);
        }
    }

    private Boolean evaluateSingle(Object obj, boolean z) {
        if (this.valueKind != ValueKind.SCALAR) {
            throw new IllegalStateException();
        }
        if (obj == null) {
            ApptimizeLog.error(LOG_TAG, STRINGS[16]);
            return null;
        }
        return compareValues(obj, this.operator, this.value, z);
    }

    private static Boolean compareValues(Object obj, Operator operator, Object obj2, boolean z) {
        if (obj == null) {
            return null;
        }
        if ((obj instanceof Number) && (obj2 instanceof String)) {
            try {
                obj2 = Double.valueOf((String) obj2);
            } catch (NumberFormatException unused) {
            }
        }
        if ((obj instanceof String) && (obj2 instanceof Number)) {
            try {
                obj = Double.valueOf((String) obj);
            } catch (NumberFormatException unused2) {
            }
        }
        if (obj instanceof String) {
            if (obj2 == null) {
                ApptimizeLog.warning(LOG_TAG, STRINGS[20]);
                return null;
            } else if (!(obj2 instanceof String)) {
                ApptimizeLog.warning(LOG_TAG, STRINGS[21] + obj2 + STRINGS[27] + obj2.getClass() + STRINGS[26]);
                return null;
            } else {
                return compareStrings((String) obj, operator, (String) obj2, z);
            }
        } else if (obj instanceof Number) {
            if (obj2 == null) {
                ApptimizeLog.warning(LOG_TAG, STRINGS[25]);
                return null;
            } else if (!(obj2 instanceof Number)) {
                ApptimizeLog.warning(LOG_TAG, STRINGS[18] + obj2 + STRINGS[24] + obj2.getClass() + STRINGS[19]);
                return null;
            } else {
                Number number = (Number) obj;
                Number number2 = (Number) obj2;
                return compareDoubles(number.doubleValue(), operator, number2.doubleValue());
            }
        } else if ((obj instanceof Boolean) && obj2 == null && operator == Operator.IS) {
            return (Boolean) obj;
        } else {
            if ((obj instanceof Boolean) && (obj2 instanceof String)) {
                if (obj2.equals(STRINGS[23])) {
                    obj2 = true;
                } else if (obj2.equals(STRINGS[22])) {
                    obj2 = false;
                } else {
                    ApptimizeLog.warning(LOG_TAG, STRINGS[17] + obj2);
                    return null;
                }
                return compareBooleans(((Boolean) obj).booleanValue(), operator, ((Boolean) obj2).booleanValue());
            }
            return null;
        }
    }

    private static Boolean compareBooleans(boolean z, Operator operator, boolean z2) {
        ApptimizeLog.debug(LOG_TAG, STRINGS[88] + operatorName(operator) + STRINGS[89] + z + STRINGS[86] + z2);
        if (operator != Operator.EQUAL) {
            ApptimizeLog.warning(LOG_TAG, STRINGS[87] + operator);
            return null;
        }
        return z == z2;
    }

    private static Boolean compareDoubles(double d, Operator operator, double d2) {
        ApptimizeLog.debug(LOG_TAG, STRINGS[48] + operatorName(operator) + STRINGS[46] + d + STRINGS[47] + d2);
        double d3 = d - d2;
        double d4 = 1.0E-8d;
        if (operator == Operator.EQUAL) {
            return Math.abs(d3) < 1.0E-8d;
        }
        if (operator == Operator.NOT_EQUAL) {
            return Math.abs(d3) > 1.0E-8d;
        }
        if (operator == Operator.GREATER_THAN) {
            return d3 > d4;
        }
        if (operator == Operator.GREATER_OR_EQUAL) {
            return d3 > -1.0E-8d;
        } else if (operator == Operator.LESS_THAN) {
            return d3 < -1.0E-8d;
        } else {
            if (operator == Operator.LESS_OR_EQUAL) {
                return d3 < d4;
            }
            return null;
        }
    }

    private static Boolean compareStrings(String str, Operator operator, String str2, boolean z) {
        ApptimizeLog.debug(LOG_TAG, STRINGS[85] + operatorName(operator) + STRINGS[83] + str + STRINGS[82] + str2);
        if (operator == Operator.MATCHES) {
            return regexMatches(str, str2);
        }
        if (operator == Operator.NOT_MATCHES) {
            Boolean regexMatches = regexMatches(str, str2);
            if (regexMatches == null) {
                return null;
            }
            return Boolean.valueOf(!regexMatches.booleanValue());
        } else if (!z) {
            if (operator == Operator.EQUAL) {
                return Boolean.valueOf(str.toLowerCase().equals(str2.toLowerCase()));
            }
            if (operator == Operator.NOT_EQUAL) {
                return Boolean.valueOf(!str.toLowerCase().equals(str2.toLowerCase()));
            }
        } else {
            try {
                if (operator == Operator.EQUAL) {
                    return Boolean.valueOf(compareVersions(str, str2) == 0);
                }
                if (operator == Operator.NOT_EQUAL) {
                    return Boolean.valueOf(compareVersions(str, str2) != 0);
                }
                if (operator == Operator.GREATER_THAN) {
                    return Boolean.valueOf(compareVersions(str, str2) > 0);
                }
                if (operator == Operator.GREATER_OR_EQUAL) {
                    return Boolean.valueOf(compareVersions(str, str2) >= 0);
                }
                if (operator == Operator.LESS_THAN) {
                    return Boolean.valueOf(compareVersions(str, str2) < 0);
                }
                if (operator == Operator.LESS_OR_EQUAL) {
                    return Boolean.valueOf(compareVersions(str, str2) <= 0);
                }
            } catch (NumberFormatException e) {
                ApptimizeLog.error(LOG_TAG, STRINGS[84], e);
                return null;
            }
        }
        return null;
    }

    private static Boolean regexMatches(String str, String str2) {
        try {
            return Boolean.valueOf(Pattern.compile(str2, 2).matcher(str).matches());
        } catch (PatternSyntaxException unused) {
            ApptimizeLog.error(LOG_TAG, STRINGS[72] + str2);
            return null;
        }
    }

    private String resolveKey(ConfigSnapshot configSnapshot) {
        try {
            if (!(this.rule instanceof AttributeRule)) {
                return null;
            }
            String str = null;
            String attributeName = ((AttributeRule) this.rule).getAttributeName();
            if (attributeName != null) {
                str = (String) configSnapshot.getSettings().asMap().get(attributeName);
            }
            if (str == null) {
                throw new ApiException(STRINGS[51]);
            }
            return buildUrl(str, configSnapshot.getCustomAttributes(), configSnapshot.getVersion());
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static String buildUrl(String str, Map<String, Object> map, int i) {
        try {
            String substitutePlaceholders = substitutePlaceholders(str, map);
            if (substitutePlaceholders == null) {
                return null;
            }
            return appendQuery(new URL(substitutePlaceholders), STRINGS[55], Integer.toString(i)).toString();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static String substitutePlaceholders(String str, Map<String, Object> map) {
        try {
            int start;
            Pattern compile = Pattern.compile(STRINGS[40]);
            String str2 = str;
            for (Matcher matcher = compile.matcher(str2); matcher.find(); matcher.region(start, str2.length())) {
                Object obj = map.get(matcher.group(1));
                if (obj == null) {
                    return null;
                }
                String encode = URLEncoder.encode(obj.toString(), STRINGS[41]);
                str2 = matcher.replaceFirst(encode);
                start = matcher.start(0) + encode.length();
                matcher = compile.matcher(str2);
                if (guard != 0) {
                    break;
                }
            }
            return str2;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    static URL appendQuery(URL url, String str, String str2) {
        try {
            String query = url.getQuery();
            // Prefix depends on whether the URL already has a query string
            String str3 = query != null && query.length() != 0 ? "" : "";
            return new URL(url.toString() + (str3 + URLEncoder.encode(str.toString(), STRINGS[1]) + "" + URLEncoder.encode(str2.toString(), STRINGS[0])));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public Set<String> resolveAsSet(ConfigSnapshot configSnapshot) throws java.net.MalformedURLException, java.io.UnsupportedEncodingException, ApiException {
        HashSet hashSet = new HashSet();
        String resolveKey = resolveKey(configSnapshot);
        if (resolveKey == null || "".compareTo(resolveKey) == 0) {
            return hashSet;
        }
        hashSet.add(resolveKey);
        return hashSet;
    }

    static int compareVersions(String str, String str2) {
        Matcher matcher = NUMBER_PATTERN.matcher(str);
        Matcher matcher2 = NUMBER_PATTERN.matcher(str2);
        boolean found = true;
        boolean found2 = true;
        while (found || found2) {
            int i = 0;
            found = matcher.find();
            if (found) {
                i = Integer.parseInt(matcher.group());
            }
            int i2 = 0;
            found2 = matcher2.find();
            if (found2) {
                i2 = Integer.parseInt(matcher2.group());
            }
            if (i < i2) {
                return -1;
            }
            if (i > i2) {
                return 1;
            }
            if (guard != 0) {
                break;
            }
        }
        return 0;
    }

    private Boolean evaluateList(Object obj, boolean z) {
        if (this.valueKind != ValueKind.LIST) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        List list = (List) this.value;
        if (obj == null) {
            ApptimizeLog.error(LOG_TAG, STRINGS[81]);
            return null;
        }
        ApptimizeLog.debug(LOG_TAG, STRINGS[79] + operatorName(this.operator) + STRINGS[80] + obj + STRINGS[75] + list);
        Boolean bool = Boolean.FALSE;
        for (Object obj2 : list) {
            if (obj2 == null) {
                bool = null;
                ApptimizeLog.debug(LOG_TAG, STRINGS[78] + obj + STRINGS[76]);
            } else {
                if (obj.equals(obj2)) {
                    bool = Boolean.TRUE;
                    ApptimizeLog.debug(LOG_TAG, STRINGS[77] + obj + STRINGS[74] + obj2);
                    if (guard == 0) {
                        break;
                    }
                }
                Boolean compareValues = compareValues(obj, Operator.EQUAL, obj2, z);
                if (compareValues == null) {
                    bool = null;
                } else {
                    if (compareValues.booleanValue()) {
                        bool = Boolean.TRUE;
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
        if (bool == null) {
            return null;
        }
        if (this.operator == Operator.NOT_CONTAINS) {
            return Boolean.valueOf(!bool.booleanValue());
        }
        if (this.operator == Operator.CONTAINS) {
            return bool;
        }
        return null;
    }

    private Boolean evaluateSet(Object obj) {
        if (this.valueKind != ValueKind.SET) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        Set set = (Set) this.value;
        if (obj == null) {
            ApptimizeLog.error(LOG_TAG, STRINGS[13]);
            return null;
        }
        ApptimizeLog.debug(LOG_TAG, STRINGS[15] + operatorName(this.operator) + STRINGS[14] + obj + STRINGS[12] + set);
        Set operandSet = (Set) obj;
        Set hashSet = new HashSet(set);
        hashSet.retainAll(operandSet);
        return new Boolean(!hashSet.isEmpty());
    }

    private Boolean evaluateMapMatch(Object obj) {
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
            List list = (List) obj;
            if (obj == null) {
                ApptimizeLog.error(LOG_TAG, STRINGS[5]);
                return null;
            }
            ApptimizeLog.debug(LOG_TAG, STRINGS[4] + operatorName(this.operator) + STRINGS[6] + obj + STRINGS[3] + map);
            JsonDataMap jsonDataMap = new JsonDataMap(map);
            for (Object obj2 : list) {
                if (jsonDataMap.countMatches(new JsonDataMap((Map) obj2), new ComparisonOptions()) >= 0) {
                    return true;
                }
                if (guard != 0) {
                    break;
                }
            }
            return false;
        }
    }

    private Boolean evaluateCompound(ConfigSnapshot configSnapshot) {
        if (this.valueKind != ValueKind.COMPOUND) {
            throw new IllegalStateException();
        }
        if (this.value == null) {
            return null;
        }
        List<FilterCondition> list = (List) this.value;
        if (list.size() < 1) {
            ApptimizeLog.errorAlways(LOG_TAG, STRINGS[34]);
            return null;
        }
        if (this.operator == Operator.ALL) {
            Boolean bool = Boolean.TRUE;
            for (FilterCondition filterCondition : list) {
                if (filterCondition == null) {
                    bool = null;
                } else {
                    Boolean evaluate = filterCondition.evaluate(configSnapshot);
                    if (evaluate == null) {
                        bool = null;
                    } else {
                        if (!evaluate.booleanValue()) {
                            bool = Boolean.FALSE;
                            if (guard == 0) {
                                return bool;
                            }
                        }
                        if (guard != 0) {
                            return bool;
                        }
                    }
                }
            }
            return bool;
        } else if (this.operator == Operator.ANY) {
            Boolean bool2 = Boolean.FALSE;
            for (FilterCondition filterCondition2 : list) {
                if (filterCondition2 == null) {
                    bool2 = null;
                } else {
                    Boolean evaluate2 = filterCondition2.evaluate(configSnapshot);
                    if (evaluate2 == null) {
                        bool2 = null;
                    } else {
                        if (evaluate2.booleanValue()) {
                            bool2 = Boolean.TRUE;
                            if (guard == 0) {
                                return bool2;
                            }
                        }
                        if (guard != 0) {
                            return bool2;
                        }
                    }
                }
            }
            return bool2;
        } else if (this.operator == Operator.SINGLE) {
            if (list.size() != 1) {
                ApptimizeLog.errorAlways(LOG_TAG, STRINGS[37]);
                return null;
            }
            FilterCondition filterCondition3 = list.get(0);
            if (filterCondition3 == null) {
                return null;
            }
            Boolean evaluate3 = filterCondition3.evaluate(configSnapshot);
            if (evaluate3 == null) {
                return null;
            }
            return Boolean.valueOf(!evaluate3.booleanValue());
        } else if (this.operator == Operator.IS_NULL || this.operator == Operator.NOT_NULL) {
            if (list.size() != 1) {
                ApptimizeLog.errorAlways(LOG_TAG, STRINGS[35] + operatorName(this.operator) + STRINGS[36]);
                return null;
            }
            FilterCondition filterCondition4 = list.get(0);
            if (filterCondition4 == null) {
                return Boolean.valueOf(this.operator == Operator.IS_NULL);
            }
            Boolean evaluate4 = filterCondition4.evaluate(configSnapshot);
            if (evaluate4 == null) {
                return Boolean.valueOf(this.operator == Operator.IS_NULL);
            }
            return Boolean.valueOf(this.operator != Operator.IS_NULL);
        } else {
            return null;
        }
    }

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

    private Object fetchValue(ConfigSnapshot configSnapshot) {
        if (this.valueKind != ValueKind.SCALAR && this.valueKind != ValueKind.LIST && this.valueKind != ValueKind.MAP && this.valueKind != ValueKind.SET) {
            throw new IllegalStateException(STRINGS[56]);
        }
        Object resolveValue = this.rule.resolveValue(configSnapshot);
        if (resolveValue == null) {
            this.rule.reset();
        }
        return resolveValue;
    }

    private static Object lookupValue(String str, ConfigStore configStore) {
        if (!hasKey(str, configStore)) {
            return null;
        }
        try {
            Object value = configStore.getValue(str);
            if (value == null) {
                ApptimizeLog.errorAlways(LOG_TAG, STRINGS[8] + str);
            }
            return value;
        } catch (RuntimeException e) {
            ApptimizeLog.error(LOG_TAG, STRINGS[7] + str, e);
            ApptimizeLog.errorAlways(LOG_TAG, STRINGS[9] + str);
            return null;
        }
    }

    private static boolean hasKey(String str, ConfigStore configStore) {
        boolean hasKey = configStore.hasKey(str);
        if (!hasKey) {
            ApptimizeLog.errorAlways(LOG_TAG, STRINGS[42] + str + STRINGS[43]);
            return false;
        }
        return hasKey;
    }

    static Operator parseOperator(String str) {
        Operator fromString = Operator.fromString(str);
        if (fromString == Operator.UNKNOWN) {
            ApptimizeLog.info(LOG_TAG, STRINGS[49] + str + STRINGS[50]);
        }
        return fromString;
    }

    static String operatorName(Operator operator) {
        if (operator == Operator.UNKNOWN) {
            ApptimizeLog.warning(LOG_TAG, STRINGS[38] + operator + STRINGS[39]);
        }
        return operator.toString();
    }

    static ValueKind typeForOperator(Operator operator) {
        if (OPERATOR_TYPES.containsKey(operator)) {
            return OPERATOR_TYPES.get(operator);
        }
        ApptimizeLog.warning(LOG_TAG, STRINGS[45] + operator + STRINGS[44]);
        return ValueKind.UNKNOWN;
    }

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
        NUMBER_PATTERN = Pattern.compile(new String(patternChars).intern());
    }
}
