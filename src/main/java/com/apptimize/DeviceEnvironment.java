/*
 * Collects facts about the running Android app and device for the agent: stored configuration
 * values, the current activity, whether the build is debuggable, the CPU ABI, process names and a
 * device description. Every member is static, and two lazily filled caches (the debuggable result
 * and the primary ABI) are shared by all callers and never reset. Configuration keys, log messages
 * and reflection names all come from a string table that the static initializer builds when the
 * class loads. Sessions take two steps: buildSessionState produces a token, and validateSession
 * later checks it on a pool thread while the caller waits.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceEnvironment {
    public static final String logTag;
    /**
     * Tokens that must all appear in a signing certificate's subject name for computeDebuggable to
     * report a match; filled from strings[44..46] in the static initializer.
     */
    private static final Set<String> expectedCertTokens;
    /**
     * Null until the first isDebuggable call, then holds that first result for the life of the
     * process.
     */
    private static Boolean cachedDebuggable = null;
    /**
     * Null until getPrimaryAbi first runs; written without a lock, but racing threads would store
     * the same build constant.
     */
    private static String cachedAbi = null;
    /**
     * Decoded table read by index throughout the class; the indexes are fixed positions, so
     * reordering the table changes every lookup.
     */
    private static final String[] strings;

    public DeviceEnvironment() {
    }

    /**
     * Reads the value stored under strings[1], the same key that saveValue writes. If nothing is
     * stored, it passes the reference to a ReferenceCallback through ConfigRegistry.update, and
     * then returns whatever the reference holds once update returns, which can still be null.
     */
    public static String getOrFetchStoredValue(Context context, AgentConfig agent) {
        Context appContext = context.getApplicationContext();
        final AtomicReference<String> log = new AtomicReference<String>(null);
        log.set(ConfigRegistry.getInstance().getString(appContext, strings[1], null));
        if(log.get() == null) {
            ConfigRegistry.getInstance().update(appContext, new ReferenceCallback(log, strings[1]));
        }
        return (String)log.get();
    }

    public static String getStoredString(Context context) {
        // Uses key strings[5], which is a different slot from the strings[1] value that saveValue
        // and getOrFetchStoredValue handle.
        return ConfigRegistry.getInstance().getString(context, strings[5], null);
    }

    public static void saveValue(Context context, String value) {
        ConfigRegistry.getInstance().update(context, new PendingString(strings[1], value));
    }

    public static boolean isOnMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static boolean hasFocusedWindow(Context context) {
        // Returns false both when no activity can be found and when the found activity lacks
        // window focus.
        Activity activity = findCurrentActivity(context);
        return activity != null && activity.hasWindowFocus();
    }

    /**
     * Tries cheap checks first: the context itself, then one level of ContextWrapper unwrapping. A
     * wrapper nested twice falls through to the reflective scan.
     */
    public static Activity findCurrentActivity(Context context) {
        if(context instanceof Activity) {
            return (Activity)context;
        } else {
            if(context instanceof ContextWrapper) {
                Context baseContext = ((ContextWrapper)context).getBaseContext();
                if(baseContext instanceof Activity) {
                    return (Activity)baseContext;
                }
            }

            // Fall back to scanning the framework's activity records for one that is not paused.
            try {
                Class activityThreadClass = Class.forName(strings[32]);
                // Calls a no-argument static method to obtain the framework object whose field
                // holds the activity records.
                Object activityThread = activityThreadClass.getMethod(strings[36], new Class[0]).invoke((Object)null, new Object[0]);
                Field activitiesField = activityThreadClass.getDeclaredField(strings[38]);
                activitiesField.setAccessible(true);
                Object activities = activitiesField.get(activityThread);
                if(activities == null) {
                    return null;
                } else {
                    Iterator iterator = ((Map)activities).values().iterator();

                    // Returns the first record whose paused field is false, so with several
                    // unpaused records the map's iteration order decides which one is returned.
                    while(iterator.hasNext()) {
                        Object activityRecord = iterator.next();
                        Class activityRecordClass = activityRecord.getClass();
                        Field pausedField = activityRecordClass.getDeclaredField(strings[35]);
                        pausedField.setAccessible(true);
                        if(!pausedField.getBoolean(activityRecord)) {
                            Field activityField = activityRecordClass.getDeclaredField(strings[41]);
                            activityField.setAccessible(true);
                            Activity activity = (Activity)activityField.get(activityRecord);
                            return activity;
                        }
                    }

                    return null;
                }
            } catch (ClassNotFoundException ex) {
                // Each of these six exception types is logged remotely with its own message and
                // then yields null; any other exception propagates to the caller.
                ApptimizeLog.errorRemote(logTag, strings[33], ex);
            } catch (IllegalAccessException ex) {
                ApptimizeLog.errorRemote(logTag, strings[34], ex);
            } catch (InvocationTargetException ex) {
                ApptimizeLog.errorRemote(logTag, strings[39], ex);
            } catch (NoSuchFieldException ex) {
                ApptimizeLog.errorRemote(logTag, strings[31], ex);
            } catch (NoSuchMethodException ex) {
                ApptimizeLog.errorRemote(logTag, strings[37], ex);
            } catch (ClassCastException ex) {
                ApptimizeLog.errorRemote(logTag, strings[40], ex);
            }

            return null;
        }
    }

    /**
     * Synchronized so only one thread computes the result. Later calls return the cached value and
     * ignore their context and agent arguments.
     */
    public static synchronized boolean isDebuggable(Context context, AgentConfig agent) {
        if(cachedDebuggable == null) {
            cachedDebuggable = Boolean.valueOf(computeDebuggable(context, agent));
        }

        return cachedDebuggable.booleanValue();
    }

    private static boolean computeDebuggable(Context context, AgentConfig agent) {
        // Flag value 2 is ApplicationInfo.FLAG_DEBUGGABLE, so an app marked debuggable
        // short-circuits the certificate check.
        if((context.getApplicationInfo().flags & 2) != 0) {
            return true;
        } else {
            PackageInfo packageInfo = null;

            try {
                // Flag 64 is PackageManager.GET_SIGNATURES, which is needed for
                // packageInfo.signatures to be filled.
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 64);
            } catch (PackageManager.NameNotFoundException ex) {
                ApptimizeLog.warningAlways(logTag, strings[21], ex);
                return false;
            }

            CertificateFactory certFactory;
            try {
                certFactory = CertificateFactory.getInstance(strings[23]);
            } catch (CertificateException ex) {
                ApptimizeLog.warningAlways(logTag, strings[22], ex);
                return false;
            }

            Signature[] signatures = packageInfo.signatures;
            int count = signatures.length;

            for(int index = 0; index < count; ++index) {
                Signature signature = signatures[index];

                try {
                    X509Certificate certificate = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
                    // Splitting on the empty pattern breaks the subject name into single
                    // characters, so the set holds the distinct characters of the name.
                    HashSet actualCertTokens = new HashSet(Arrays.asList(certificate.getSubjectX500Principal().getName().split("")));
                    // The first signature whose tokens cover every expected token returns true;
                    // the remaining signatures are not examined.
                    if(actualCertTokens.containsAll(expectedCertTokens)) {
                        return true;
                    }

                    // A non-matching certificate is reported only when the package is flagged
                    // debuggable and an agent was supplied; the loop then moves on to the next
                    // signature.
                    if((packageInfo.applicationInfo.flags & 2) != 0 && agent != null) {
                        agent.getErrorReporter().report(ErrorCode.DEBUG_CERTIFICATE, new CertificateWrapper(certificate));
                    }
                } catch (CertificateException ex) {
                    // A signature that cannot be parsed is logged and skipped, so one bad entry
                    // does not stop the remaining checks.
                    ApptimizeLog.warning(logTag, strings[20], ex);
                }
            }

            return false;
        }
    }

    public static String getDeviceLabel(ApptimizeOptions options, String token) {
        // When no name is configured, the label is the model plus the first six characters of the
        // token: model "X1" and token "abcdef123" give "X1 abcdef". A token shorter than six
        // characters throws.
        return options.getDeviceName() != null?options.getDeviceName():Build.MODEL + " " + token.substring(0, 6);
    }

    public static JSONObject buildDeviceInfo(Context context, boolean allowAppTimizeEventLogging) throws JSONException {
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put(strings[11], strings[12]);
        deviceInfo.put(strings[10], strings[8]);
        deviceInfo.put(strings[14], Build.VERSION.RELEASE);
        deviceInfo.put(strings[9], allowAppTimizeEventLogging);
        // org.json removes a key whose value is null, so a package with no version name omits this
        // entry.
        deviceInfo.put(strings[13], getAppVersionName(context));
        return deviceInfo;
    }

    public static String getPrimaryAbi() {
        if(cachedAbi != null) {
            return cachedAbi;
        } else {
            // Build.SUPPORTED_ABIS exists from API 21 onward; its first entry is the most
            // preferred ABI. Older releases expose only the single CPU_ABI.
            if(Build.VERSION.SDK_INT < 21) {
                cachedAbi = Build.CPU_ABI;
            } else {
                cachedAbi = Build.SUPPORTED_ABIS[0];
            }

            return cachedAbi;
        }
    }

    public static boolean isArmDevice() {
        String primaryAbi = getPrimaryAbi();
        // True only when the ABI starts with strings[6], is not exactly strings[7], and isX86Abi
        // is false.
        return !primaryAbi.startsWith(strings[6])?false:(primaryAbi.equals(strings[7])?false:!isX86Abi());
    }

    public static boolean isX86Abi() {
        String primaryAbi = getPrimaryAbi();
        return primaryAbi.equals(strings[2]) || primaryAbi.startsWith(strings[3]);
    }

    public static boolean is64BitAbi() {
        String primaryAbi = getPrimaryAbi();
        return primaryAbi.endsWith(strings[4]);
    }

    public static boolean isLegacyAbi() {
        String primaryAbi = getPrimaryAbi();
        return primaryAbi.equals(strings[24]);
    }

    public static SessionToken buildSessionState(Context context) {
        SessionToken sessionToken = new SessionToken();
        // An empty value is shorter than the 12 characters validateSession needs, so a token left
        // unchanged here, as it is below API 14, never validates.
        sessionToken.value = "";
        return Build.VERSION.SDK_INT < 14?sessionToken:SessionInitializer.initialize(context, sessionToken);
    }

    public static boolean validateSession(final Context context, String userId, SessionToken sessionToken, final NetworkClient client, final AgentConfig agent) {
        // A stored true under strings[17] bypasses every other check and returns true.
        if(ConfigRegistry.getInstance().getBoolean(context, strings[17], false)) {
            ApptimizeLog.debug(logTag, strings[16]);
            return true;
        } else {
            final String folderName = sessionToken.value;
            // The token value must have at least 12 characters, and userId must end with the first
            // 12 of them: value "0123456789abXY" with userId "u-0123456789ab" passes.
            if(folderName.length() >= 12 && userId.endsWith(folderName.substring(0, 12))) {
                AtomicBoolean validated = new AtomicBoolean(false);
                Future future = ThreadPools.threadPool.submit(new ValidationTask(folderName, client, context, agent, validated));

                try {
                    // Blocks the calling thread until ValidationTask finishes, and the task
                    // reports its outcome by setting the shared AtomicBoolean.
                    future.get();
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag before wrapping the exception, so callers
                    // further up can still see the interruption.
                    Thread.currentThread().interrupt();
                    throw new RuntimeException(ex);
                } catch (ExecutionException ex) {
                    throw new RuntimeException(ex);
                }

                if(validated.get()) {
                    // A successful validation is recorded under strings[19] before returning.
                    ConfigRegistry.getInstance().putBoolean(context, strings[19], true);
                    return true;
                } else {
                    ApptimizeLog.errorAlways(logTag, strings[18] + folderName);
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    public static boolean isMainProcess(Context context) {
        try {
            // Compares the manifest's application process name with the running process name; if
            // that lookup returns "" the comparison is false.
            boolean isMain = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.processName.equals(getCurrentProcessName(context));
            return isMain;
        } catch (PackageManager.NameNotFoundException ex) {
            ApptimizeLog.errorAlways(logTag, strings[15]);
            return false;
        }
    }

    public static boolean hasActivityInOtherProcess(Context context) {
        try {
            // Flag 1 is PackageManager.GET_ACTIVITIES, which fills thisPackage.activities; without
            // it the array would be null.
            PackageInfo thisPackage = context.getPackageManager().getPackageInfo(context.getPackageName(), 1);
            ActivityInfo[] activities = thisPackage.activities;
            if(activities == null) {
                return false;
            }
            int count = activities.length;

            for(int index = 0; index < count; ++index) {
                ActivityInfo activity = activities[index];
                // an activity without its own process name runs in the application's process
                if(activity.processName != null && !activity.processName.equals(thisPackage.applicationInfo.processName)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ApptimizeLog.errorAlways(logTag, strings[0]);
            // When the package lookup fails, the method assumes another process exists and returns
            // true.
            return true;
        }

        return false;
    }

    public static String getCurrentProcessName(Context context) {
        ActivityManager manager = (ActivityManager)context.getSystemService(strings[30]);
        List processes = manager.getRunningAppProcesses();
        if(processes == null) {
            ApptimizeLog.warning(logTag, strings[29]);
            return "";
        } else {
            Iterator iterator = processes.iterator();

            ActivityManager.RunningAppProcessInfo process;
            // Walks the running processes until one has this process's pid. It returns "" when the
            // list is null or contains no match.
            do {
                if(!iterator.hasNext()) {
                    ApptimizeLog.warning(logTag, strings[28]);
                    return "";
                }

                process = (ActivityManager.RunningAppProcessInfo)iterator.next();
            } while(process.pid != android.os.Process.myPid());

            return process.processName;
        }
    }

    public static String getServiceProcessName(Context context, String serviceClassName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flag 4 is PackageManager.GET_SERVICES. The service must match serviceClassName
            // exactly, and a miss falls through to the warning below and returns "".
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 4);
            if(info != null && info.services != null) {
                ServiceInfo[] services = info.services;
                int count = services.length;

                for(int index = 0; index < count; ++index) {
                    ServiceInfo serviceInfo = services[index];
                    if(serviceInfo.name != null && serviceInfo.name.equals(serviceClassName)) {
                        return serviceInfo.processName;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
            ApptimizeLog.errorAlways(logTag, strings[26]);
            return "";
        }

        ApptimizeLog.warning(logTag, strings[27] + serviceClassName + strings[25]);
        return "";
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ApptimizeLog.error(logTag, strings[42], ex);
            // The fallback text from strings[43] stands in for the version name when the package
            // cannot be found.
            return strings[43];
        }
    }

    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        // Capitalizes only the first character: manufacturer "acme" and model "X1" give "Acme X1".
        // An empty manufacturer string makes charAt(0) throw.
        if(Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }

        return manufacturer + " " + Build.MODEL;
    }

    public static String getSdkVersionString() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static boolean isExplicitlyEnabled(Activity currentActivity) {
        // A null activity returns false rather than throwing.
        return currentActivity != null && currentActivity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
    }

    static {
        // String table, decoded by XOR with a repeating five-value key.
        String[] encoded = new String[]{
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for(int index = 0; index < encoded.length; ++index) {
            char[] chars = encoded[index].toCharArray();
            for(int position = 0; position < chars.length; ++position) {
                int mask;
                // The mask cycles with the character position: position 7 gives 7 % 5 = 2 and
                // therefore mask 88. The cycle restarts at position 0 for every string.
                switch(position % 5) {
                    case 0:
                        mask = 39;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 88;
                        break;
                    case 3:
                        mask = 66;
                        break;
                    default:
                        mask = 30;
                        break;
                }
                chars[position] = (char)(chars[position] ^ mask);
            }
            // Interning makes equal decoded strings share one instance.
            decoded[index] = new String(chars).intern();
        }
        // The table is assigned before logTag and expectedCertTokens, because expectedCertTokens
        // reads strings[44], strings[45] and strings[46].
        strings = decoded;
        logTag = DeviceEnvironment.class.getSimpleName();
        expectedCertTokens = new HashSet<String>(Arrays.asList(new String[]{strings[45], strings[44], strings[46]}));
    }
}
