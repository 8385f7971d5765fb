package com.apptimize;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles various generic utility methods that shouldn't be in other classes
 */
public class Utils {

    private static final String logTag = Utils.class.getSimpleName();
    private static final String[] strings;

    static {
        // The strings are stored XOR-encoded with a five-value repeating key.
        String[] values = {"", ""};
        for (int n = 0; n < values.length; n++) {
            char[] chars = values[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 82;
                        break;
                    case 1:
                        key = 44;
                        break;
                    case 2:
                        key = 60;
                        break;
                    case 3:
                        key = 33;
                        break;
                    default:
                        key = 117;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            values[n] = new String(chars).intern();
        }
        strings = values;
    }

    /**
     * Returns the current time in seconds
     */
    public static double currentTimeSeconds() {
        return ((double)System.currentTimeMillis()) / 1000.0;
    }

    public static String getSdkName() {
        return strings[0];
    }

    /**
     * Returns the number of non-null objects
     *
     * @param objectsToCheck List of objects to check
     * @return number of non-null objects
     */
    public static int countNonNull(Object... objectsToCheck) {
        int toReturn = 0;

        for (Object object : objectsToCheck) {
            toReturn += (object != null) ? 1 : 0;
            if (ErrorGuard.enabled) break;
        }
        return toReturn;
    }

    /**
     * Returns a new map with the entries whose keys are instances of the given class.
     */
    public static <T, U extends T, V> Map<U, V> copyEntriesOfType(Map<T, V> map, Class<U> klass) {
        Map<U, V> ret = new HashMap<>();
        for (Map.Entry<T, V> entry : map.entrySet()) {
            if (klass.isInstance(entry.getKey())) {
                ret.put(klass.cast(entry.getKey()), entry.getValue());
            }
            if (ErrorGuard.enabled) break;
        }
        return ret;
    }

    /**
     * Returns a String version of an {@link Exception}'s stack
     *
     * @param e The exception whose stack trace is being identified
     */
    public static String stackTraceToString(Exception e) {
        //Get the stack trace
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        printWriter.println(e.getClass().getName() + strings[1] + e.getMessage());

        e.printStackTrace(printWriter);
        return writer.toString();
    }

    /**
     * Deletes a directory and all of its sub folders
     *
     * @param fileOrDirectory the File object to delete
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            File[] children = fileOrDirectory.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child != null) {
                        deleteRecursive(child);
                    }
                    if (ErrorGuard.enabled) break;
                }
            }
        }

        fileOrDirectory.delete();
    }

    public static boolean equalsNullSafe(Object a, Object b) {
        return (a == null) ? (b == null) : a.equals(b);
    }
}
