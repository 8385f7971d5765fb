/*
 * Acts as the runtime hub of an experiment SDK: it holds the experiment store, the server message
 * handler, the settings and two cache providers, and most instance calls simply delegate to the
 * experiment store. Test runs resolve a public no-argument method on an ApptimizeTest by
 * reflection, activate the experiment and invoke it, falling back to baseline() on lookup or
 * access failures and returning runtime exceptions instead of throwing them. Variable reads check
 * presence, type and subtype before activating and returning a value, with the caller's default as
 * the fallback. Static helpers check and read configuration Properties; values are trimmed only by
 * validateProperties, so the readers see trimmed text only when it has run first.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class SdkManager {
    /**
     * Simple class name, used as the tag for every log call in this class.
     */
    private static final String logTag = SdkManager.class.getSimpleName();
    public static String sdkPlatformName = decode("");
    /**
     * These three tables serve readRegion, readPlatform and readEnvironment in that order,
     * translating a raw property value into the value that is returned; readMappedField rejects
     * any raw value that is not a key of the table.
     */
    final static Map<String, String> primaryValueMap;
    final static Map<String, String> secondaryValueMap;
    final static Map<String, String> fallbackValueMap;

    static {
        HashMap<String, String> map2 = new HashMap<>();

        map2.put(decode(""), decode(""));
        map2.put(decode(""), decode(""));
        // The map is wrapped as unmodifiable before map2 is pointed at a fresh HashMap, so each
        // wrapper keeps its own backing map and the next table's puts cannot reach it.
        primaryValueMap = Collections.<String, String>unmodifiableMap(map2);

        map2 = new HashMap<String, String>();
        map2.put(decode(""), decode(""));
        map2.put(decode(""), decode(""));
        secondaryValueMap = Collections.<String, String>unmodifiableMap(map2);

        map2 = new HashMap<String, String>();
        map2.put(decode(""), decode(""));
        map2.put(decode(""), decode(""));
        fallbackValueMap = Collections.<String, String>unmodifiableMap(map2);
    }

    /**
     * Whitelist used by validateProperties: any property name outside this set makes validation
     * throw.
     */
    static final Set<String> knownPropertyKeys;

    static {
        Set<String> keys = new HashSet<>();

        keys.add(decode(""));
        keys.add(decode(""));
        keys.add(decode(""));
        keys.add(decode(""));
        keys.add(decode(""));
        keys.add(decode(""));
        keys.add(decode(""));
        keys.add(decode(""));
        keys.add(decode(""));
        knownPropertyKeys = Collections.<String>unmodifiableSet(keys);
    }

    private final ExperimentManager experimentStore;
    private final ServerMessageHandler dataStore;
    private final Context appContext;
    private final String appKey;
    private final AgentConfig sdkSettings;
    private final CacheProvider primaryDispatcher;
    private final CacheProvider secondaryDispatcher;
    private final ApptimizeOptions options;
    private final Properties properties;

    /**
     * Stores every collaborator reference as given, with no null checks.
     */
    public SdkManager(ExperimentManager experimentStore, ServerMessageHandler dataStore, AgentConfig sdkSettings, Context appContext, String appKey, CacheProvider primaryDispatcher, CacheProvider secondaryDispatcher, ApptimizeOptions options, Properties properties2) {
        int controlFlag = AgentConfig.controlFlag;
        this.experimentStore = experimentStore;
        this.dataStore = dataStore;
        this.sdkSettings = sdkSettings;
        this.appContext = appContext;
        this.appKey = appKey;
        this.primaryDispatcher = primaryDispatcher;
        this.secondaryDispatcher = secondaryDispatcher;
        this.options = options;
        this.properties = properties2;
        if (controlFlag != 0) {
            ApptimizeLog.mode++;
        }
    }

    /**
     * Returns a RuntimeException rather than throwing it, so the caller decides whether to
     * rethrow; null means the test method ran normally, the failure was only logged, or baseline()
     * ran in its place.
     */
    public static RuntimeException runTestMethod(ApptimizeTest apptimizeTest, TestMethodValue testMethodValue, String testName, ExperimentManager experimentManager) {
        int controlFlag = AgentConfig.controlFlag;
        String methodName = decode("");
        try {
            // With no TestMethodValue the default method name is kept, and both the info log and
            // the experiment activation further down are skipped.
            if (testMethodValue != null) {
                methodName = testMethodValue.getMethodName();
            }
            Method method;
            try {
                // getMethod only finds public methods, inherited ones included, that take no
                // parameters.
                method = apptimizeTest.getClass().getMethod(methodName);
            } catch (NoSuchMethodException e) {
                method = null;
                // Retry with an alternate spelling of the method name.
                String alternateName = null;
                // In the first branch the log names the requested method; in the second it names
                // the rewritten one.
                String shownName = methodName;
                // Only one rewrite is tried; if both substrings occur, the first branch wins.
                if (methodName.contains(decode(""))) {
                    alternateName = methodName.replace(decode(""), decode(""));
                } else if (methodName.contains(decode(""))) {
                    alternateName = methodName.replace(decode(""), decode(""));
                    shownName = alternateName;
                }
                if (alternateName != null) {
                    try {
                        method = apptimizeTest.getClass().getMethod(alternateName);
                        // Updated so that later logs name the method that was actually found.
                        methodName = alternateName;
                    } catch (NoSuchMethodException e2) {
                        method = null;
                    }
                }
                // baseline() is the fallback; if it throws a RuntimeException itself, the outer
                // catch returns that exception.
                if (method == null) {
                    ApptimizeLog.errorAlways(logTag, decode("") + shownName + decode("") + testName + decode(""));
                    methodName = decode("");
                    apptimizeTest.baseline();
                    return null;
                }
            }
            if (testMethodValue != null) {
                ApptimizeLog.infoAlways(logTag, decode("") + testName + decode("") + methodName + decode(""));
            }
            // A method that declares any checked exception or an Error type is never invoked and
            // baseline() runs instead; declared RuntimeException subclasses pass the check.
            for (Class exceptionType : method.getExceptionTypes()) {
                if (!RuntimeException.class.isAssignableFrom(exceptionType)) {
                    ApptimizeLog.errorAlways(logTag, decode("") + methodName + decode("") + testName + decode(""));
                    methodName = decode("");
                    apptimizeTest.baseline();
                    return null;
                }
                if (controlFlag != 0) {
                    break;
                }
            }
            // Activation happens only after the method has been resolved and validated, and before
            // invoking it, so a test that falls back to baseline is never activated, while one
            // that throws during invoke still is.
            if (testMethodValue != null && experimentManager != null) {
                experimentManager.activateExperiment(BaseAction.buildKey(decode(""), null, testName));
            }
            try {
                // Invoked with no arguments on the test object itself.
                method.invoke(apptimizeTest);
                return null;
            } catch (IllegalAccessException e) {
                ApptimizeLog.errorAlways(logTag, decode("") + methodName + decode("") + testName + decode(""), e);
                methodName = decode("");
                apptimizeTest.baseline();
                return null;
            } catch (InvocationTargetException e) {
                // A RuntimeException thrown inside the test method is unwrapped and returned to
                // the caller; any other cause is only logged, and baseline() is not run.
                if (e.getCause() instanceof RuntimeException) {
                    ApptimizeLog.errorAlways(logTag, decode("") + methodName + decode("") + testName + decode(""), e);
                    return (RuntimeException) e.getCause();
                }
                ApptimizeLog.errorAlways(logTag, decode("") + methodName + decode("") + testName + decode(""), e);
                return null;
            }
        } catch (RuntimeException e) {
            ApptimizeLog.errorAlways(logTag, decode("") + methodName + decode("") + testName + decode(""), e);
            return e;
        }
    }

    /**
     * Looks up the experiment value keyed by the test name and hands it to runTestMethod when it
     * is a TestMethodValue; otherwise null is passed and the default method runs without
     * activation.
     */
    public RuntimeException runTest(String testName, final ApptimizeTest apptimizeTest) {
        TestMethodValue testMethodValue = null;
        try {
            ExperimentValue variable = this.experimentStore.getVariable(BaseAction.buildKey(decode(""), null, testName));
            boolean checkType = true;
            if (variable == null) {
                ApptimizeLog.debugAlways(logTag, decode("") + testName + decode(""));
                checkType = AgentConfig.controlFlag != 0;
            }
            if (checkType) {
                if (variable instanceof TestMethodValue) {
                    testMethodValue = (TestMethodValue) variable;
                } else {
                    // A value of any other type is logged and ignored, leading to the
                    // default-method path.
                    ApptimizeLog.infoAlways(logTag, decode("") + testName + decode(""));
                }
            }
        } catch (Exception e) {
            // If the lookup itself fails, baseline() runs directly and runTestMethod is skipped; a
            // RuntimeException from baseline() is returned, not thrown.
            ApptimizeLog.warning(logTag, decode(""), e);
            try {
                apptimizeTest.baseline();
                return null;
            } catch (RuntimeException e2) {
                return e2;
            }
        }
        return runTestMethod(apptimizeTest, testMethodValue, testName, this.experimentStore);
    }

    public ExperimentManager getExperimentStore() {
        return this.experimentStore;
    }

    public ServerMessageHandler getDataStore() {
        return this.dataStore;
    }

    public EventRouter getSettingsSnapshot() {
        return this.sdkSettings.getEventRouter();
    }

    public void setParticipantId(String participantId) {
        this.experimentStore.incrementCounter(participantId);
    }

    public void setNumericAttribute(String name, double value) {
        this.experimentStore.setCounter(name, value);
    }

    public void trackNumericEvent(String name, double value) {
        this.experimentStore.incrementCounterBy(name, value);
    }

    public void trackEvent(String name, EventType eventType, Map<String, Object> attributes) {
        // The attributes are copied into a new HashMap so that later changes by the caller do not
        // alter the tracked event; a null map makes the HashMap constructor throw
        // NullPointerException.
        this.experimentStore.trackEvent(name, eventType, new HashMap(attributes));
    }

    /**
     * Checks run in order: presence, then type, then subtype; every failed check returns the
     * caller's default, and the type and subtype failures also report VARIABLE_MISMATCH. For
     * example, a declared subtype X against a stored subtype Y logs an error, reports it and
     * returns the default without activating.
     */
    public <T> T getVariable(ApptimizeVar<T> apptimizeVar) {
        Object defaultValue = VariableAccessor.getDefaultValue(apptimizeVar);
        String name = VariableAccessor.getName(apptimizeVar);
        ExperimentValue variable = this.experimentStore.getVariable(name);
        if (variable == null) {
            ApptimizeLog.debugAlways(logTag, decode("") + BaseAction.formatName(name) + decode(""));
            // The cast is unchecked; the default is returned as the caller's T.
            return (T) defaultValue;
        }
        if (!variable.getType().equals(VariableAccessor.getType(apptimizeVar))) {
            ApptimizeLog.errorAlways(logTag, decode("") + BaseAction.formatName(name) + decode("") + variable.getType() + decode(""));
            this.sdkSettings.getErrorReporter().report(ErrorCode.VARIABLE_MISMATCH);
            return (T) defaultValue;
        }
        String subtype = VariableAccessor.getSubtype(apptimizeVar);
        // A null subtype means the variable has no subtype, and this check is skipped.
        if (subtype != null) {
            if (!(variable instanceof BaseFieldAction)) {
                ApptimizeLog.errorAlways(logTag, decode("") + BaseAction.formatName(name) + decode(""));
                this.sdkSettings.getErrorReporter().report(ErrorCode.VARIABLE_MISMATCH);
                return (T) defaultValue;
            }
            String actualSubtype = ((BaseFieldAction) variable).getSubtype();
            if (!subtype.equals(actualSubtype)) {
                ApptimizeLog.errorAlways(logTag, decode("") + BaseAction.formatName(name) + decode("") + actualSubtype + decode(""));
                this.sdkSettings.getErrorReporter().report(ErrorCode.VARIABLE_MISMATCH);
                return (T) defaultValue;
            }
        }
        // Activation comes before the value is chosen, so a variant that keeps the default value
        // still counts as activated.
        this.experimentStore.activateExperiment(name);
        Object value;
        // Such a variant exists and passed every check, but hands back the caller's own default.
        if (variable.usesDefaultValue()) {
            value = defaultValue;
            if (AgentConfig.controlFlag != 0) {
                value = variable.getValue();
            }
        } else {
            value = variable.getValue();
        }
        ApptimizeLog.infoAlways(logTag, decode("") + BaseAction.formatName(name) + decode("") + value + "");
        return (T) value;
    }

    /**
     * Each attribute change updates the store first, then asks the handler to send keys; the null
     * check is needed because getDataStore returns the constructor argument unchecked.
     */
    public void setAttribute(String name, Object value) {
        this.experimentStore.setUserAttribute(name, value);
        ServerMessageHandler dataStore2 = getDataStore();
        if (dataStore2 != null) {
            dataStore2.sendKeys();
        }
    }

    public void setScopedAttribute(AttributeType attributeScope, String name, Object value) {
        this.experimentStore.setTypedAttribute(attributeScope, name, value);
        ServerMessageHandler dataStore2 = getDataStore();
        if (dataStore2 != null) {
            dataStore2.sendKeys();
        }
    }

    public void setScopedAttributes(AttributeType attributeScope, Map<String, Object> map) {
        this.experimentStore.refreshAttributes(attributeScope, map);
        ServerMessageHandler dataStore2 = getDataStore();
        if (dataStore2 != null) {
            dataStore2.sendKeys();
        }
    }

    public void clearScope(AttributeType attributeScope) {
        this.experimentStore.refreshType(attributeScope);
        ServerMessageHandler dataStore2 = getDataStore();
        if (dataStore2 != null) {
            dataStore2.sendKeys();
        }
    }

    public Map<String, Object> getScopedAttributes(AttributeType attributeScope) {
        return this.experimentStore.getAttributesOfType(attributeScope);
    }

    public Map<String, ApptimizeTestInfo> getTestInfos() {
        return this.experimentStore.getTestInfos();
    }

    public Map<Long, Map<String, Object>> getEventHistory() {
        return this.experimentStore.getExperimentMetadata();
    }

    /**
     * The id is persisted before the store is updated, so if saveValue throws, the store keeps the
     * old id.
     */
    public void setDeviceId(String deviceId) {
        DeviceEnvironment.saveValue(this.appContext, deviceId);
        this.experimentStore.setUserId(deviceId);
    }

    public String getUserId() {
        return this.experimentStore.getUserId();
    }

    public String getSdkVersion() {
        return this.experimentStore.getAppKey();
    }

    public void addExperimentRunListener(Apptimize.OnExperimentRunListener onExperimentRunListener) {
        this.experimentStore.setRunListener(onExperimentRunListener);
    }

    public void addExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.experimentStore.addProcessedListener(onExperimentsProcessedListener);
    }

    public void removeExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.experimentStore.removeProcessedListener(onExperimentsProcessedListener);
    }

    /**
     * Walks every property name, including names from default Properties, and throws an unchecked
     * ConfigException for an unknown name or a null value; Properties.getProperty gives null for a
     * non-String value, so such an entry also fails. Each accepted value is replaced by its
     * trimmed form.
     */
    public static void validateProperties(Properties properties2) {
        int controlFlag = AgentConfig.controlFlag;
        Enumeration<?> propertyNames = properties2.propertyNames();
        while (true) {
            if (!propertyNames.hasMoreElements()) {
                break;
            }
            String key = (String) propertyNames.nextElement();
            String property = properties2.getProperty(key);
            if (property == null || !knownPropertyKeys.contains(key)) {
                // sneakyThrow throws on its own; the throw statement only satisfies the compiler.
                throw sneakyThrow(new ConfigException(decode("") + key));
            }
            properties2.setProperty(key, property.trim());
            if (controlFlag != 0) {
                break;
            }
        }
    }

    /**
     * A value under the direct key wins and is returned untouched; otherwise the mapped key is
     * read through its table, and null is returned when neither key is present.
     */
    public static String readRegion(Properties properties2) {
        String readMappedField;
        if (properties2.containsKey(decode(""))) {
            readMappedField = properties2.getProperty(decode(""));
        } else {
            readMappedField = readMappedField(properties2, decode(""), primaryValueMap);
        }
        return readMappedField;
    }

    public static String readPlatform(Properties properties2) {
        String readMappedField;
        if (properties2.containsKey(decode(""))) {
            readMappedField = properties2.getProperty(decode(""));
        } else {
            readMappedField = readMappedField(properties2, decode(""), secondaryValueMap);
        }
        return readMappedField;
    }

    public static String readEnvironment(Properties properties2) {
        String readMappedField;
        if (properties2.containsKey(decode(""))) {
            readMappedField = properties2.getProperty(decode(""));
        } else {
            readMappedField = readMappedField(properties2, decode(""), fallbackValueMap);
        }
        return readMappedField;
    }

    /**
     * Example: key present with value v in the table returns the table's entry for v; key present
     * with v missing throws a ConfigException naming the key and v; key absent returns null.
     */
    private static String readMappedField(Properties properties2, String key, Map<String, String> values) {
        String property;
        if (properties2.containsKey(key)) {
            property = properties2.getProperty(key);
            if (!values.containsKey(property)) {
                throw sneakyThrow(new ConfigException(decode("") + key + decode("") + property));
            }
        } else {
            property = null;
        }
        return property != null ? values.get(property) : null;
    }

    /**
     * Read only when a platform resolves. The value is parsed as a long and anything below 3000 is
     * raised to 3000 with a warning: "500" or "-1" give 3000, "5000" stays 5000, and "abc" throws
     * ConfigException. parseLong does not trim, so " 5000" fails unless validateProperties trimmed
     * it first.
     */
    public static Long readPollIntervalMs(Properties properties2) {
        String platform = readPlatform(properties2);
        if (platform == null) {
            return null;
        }
        String property = properties2.getProperty(decode(""));
        if (property == null) {
            return null;
        }
        try {
            Long valueOf = Long.parseLong(property);
            if (valueOf == null) {
                return null;
            }
            if (valueOf.longValue() < 3000) {
                valueOf = 3000L;
                ApptimizeLog.warningAlways(logTag, decode(""));
            }
            return valueOf;
        } catch (NumberFormatException e) {
            throw sneakyThrow(new ConfigException(decode("")));
        }
    }

    /**
     * Parsed and clamped to a 3000 floor in the same way as readPollIntervalMs.
     */
    public static Long readTimeoutMs(Properties properties2) {
        String platform = readPlatform(properties2);
        if (platform == null) {
            return null;
        }
        String property = properties2.getProperty(decode(""));
        if (property == null) {
            return null;
        }
        try {
            Long valueOf = Long.parseLong(property);
            if (valueOf == null) {
                return null;
            }
            if (valueOf.longValue() < 3000) {
                valueOf = 3000L;
                ApptimizeLog.warningAlways(logTag, decode(""));
            }
            return valueOf;
        } catch (NumberFormatException e) {
            throw sneakyThrow(new ConfigException(decode("")));
        }
    }

    /**
     * Tri-state result: null when the property is absent; Boolean.valueOf gives true only for
     * "true" in any letter case, so any other text, such as "yes", gives false.
     */
    public static Boolean readOptionalBoolean(Properties properties2) {
        String property = properties2.getProperty(decode(""));
        if (property != null) {
            return Boolean.valueOf(property);
        }
        return null;
    }

    public static String readRawSetting(Properties properties2) {
        return properties2.getProperty(decode(""));
    }

    /**
     * An absent property reads as false, the same as any text other than "true".
     */
    public static boolean readDebugFlag(Properties properties2) {
        String property = properties2.getProperty(decode(""));
        if (property != null) {
            return Boolean.valueOf(property).booleanValue();
        }
        return false;
    }

    public static boolean readEnabledFlag(Properties properties2) {
        String property = properties2.getProperty(decode(""));
        if (property != null) {
            return Boolean.valueOf(property).booleanValue();
        }
        return false;
    }

    public void initialize() {
        initializeSdk(this.primaryDispatcher, this.secondaryDispatcher, this.appContext, this.sdkSettings);
    }

    /**
     * Both dispatchers are started before the registry is initialized and old caches are purged;
     * the count returned by countNonNull is discarded.
     */
    public static void initializeSdk(CacheProvider primary, CacheProvider secondary, Context context, AgentConfig sdkSettings2) {
        startDispatchers(primary, secondary);
        ConfigRegistry.getInstance().initialize(context);
        DeviceStateCache.purgeOldCaches(context, sdkSettings2);
        Utils.countNonNull(ContextProvider.wrap(context));
    }

    /**
     * a is started before b, so if a's start throws, b is never started.
     */
    public static void startDispatchers(CacheProvider a, CacheProvider b) {
        a.getDispatcher().start();
        b.getDispatcher().start();
    }

    public Context getAppContext() {
        return this.appContext;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public ApptimizeOptions getOptions() {
        return this.options;
    }

    public Properties getProperties() {
        return this.properties;
    }

    /**
     * Builds a TestMethodValue directly and skips the store lookup; because the value is non-null,
     * the info log and the experiment activation both happen.
     */
    public RuntimeException runTestByName(ApptimizeTest apptimizeTest, String testName, String methodName) {
        return runTestMethod(apptimizeTest, new TestMethodValue(testName, methodName, false, null, null), testName, this.experimentStore);
    }

    // Decodes an obfuscated string constant.
    private static String decode(String str) {
        // A one-character input gets one extra XOR on its first char; every input then has each
        // char XORed with a key chosen by its index modulo 5, and the result is interned so equal
        // outputs share one String instance.
        char[] charArray = str.toCharArray();
        if (charArray.length >= 2) {
        } else if (charArray.length != 0) {
            charArray[0] = (char) (charArray[0] ^ 0x58);
        }
        for (int i = 0; charArray.length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 88;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
        }
        return new String(charArray).intern();
    }

    // Throws the given exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked exception escapes without being declared; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...), and the
        // method never returns.
        throw (T) thrown;
    }
}
