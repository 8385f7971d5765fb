package com.apptimize;

/**
 * A utility class to safely execute code by wrapping its invocation in a
 * <code>try/catch</code> block. Runtime exceptions and linkage errors (missing classes, methods
 * or fields) are logged instead of being thrown.
 */
public class ErrorGuard {

    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Decodes a string constant of this class.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

   /**
    * Runs the provided runnable and logs any <code>RuntimeException</code> or linkage error it
    * throws, using the default error message.
    */
    public static void runSafely(String tag, Runnable runnable) {
        runSafely(tag, runnable, strings[0]);
    }

    /**
     * Runs the provided runnable and logs any <code>RuntimeException</code> it throws with the
     * provided error message. Linkage errors are logged as well; other errors are rethrown.
     */
    public static void runSafely(String tag, Runnable runnable, String errorMessage) {
        try {
            runnable.run();
        } catch (RuntimeException e) {
            // Log any runtime exceptions that occurred.
            ApptimizeLog.warningAlways(tag, errorMessage, e);
        } catch (NoClassDefFoundError e) {
            // Log when a class failed to be found.
            ApptimizeLog.warningAlways(tag, strings[13], e);
        } catch (NoSuchMethodError e) {
            // Log when a method failed to be found.
            ApptimizeLog.warningAlways(tag, String.format(strings[14], strings[10]));
        } catch (NoSuchFieldError e) {
            // Log when a field failed to be found.
            ApptimizeLog.warningAlways(tag, String.format(strings[11], strings[17]));
        } catch (Error e) {
            // Rethrow any error other than the one that is only logged.
            String eClassName = e.getClass().getSimpleName();
            if (!(eClassName.equals(strings[12]))) {
                throw e;
            }
            ApptimizeLog.warningAlways(tag, String.format(strings[16], strings[15]));
        }
    }

    /**
     * Runs the provided supplier and returns its result. If it throws a
     * <code>RuntimeException</code> or a linkage error, that is logged and the provided error
     * value is returned instead; other errors are rethrown.
     */
    public static <T> T runOrDefault(String tag,
                                     T errorValue,
                                     ExecutorSupplier<T> toRun) {
        try {
            return toRun.get();
        } catch (RuntimeException e) {
            // Log any exceptions that occurred
            ApptimizeLog.warningAlways(tag, strings[3], e);
            return errorValue;
        } catch (NoClassDefFoundError e) {
            // Log when a class failed to be found.
            ApptimizeLog.warningAlways(tag, strings[6], e);
            return errorValue;
        } catch (NoSuchMethodError e) {
            // Log when a method failed to be found.
            ApptimizeLog.warningAlways(tag, String.format(strings[4], strings[9]));
            return errorValue;
        } catch (NoSuchFieldError e) {
            // Log when a field failed to be found.
            ApptimizeLog.warningAlways(tag, String.format(strings[7], strings[2]));
            return errorValue;
        } catch (Error e) {
            // Rethrow any error other than the one that is only logged.
            String eClassName = e.getClass().getSimpleName();
            if (!(eClassName.equals(strings[5]))) {
                throw e;
            }
            ApptimizeLog.warningAlways(tag, String.format(strings[1], strings[8]));
            return errorValue;
        }
    }

    public static boolean enabled;
}
