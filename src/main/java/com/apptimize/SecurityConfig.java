/*
 * Holds process-wide static state as public mutable fields, along with a loader that builds a
 * PublicKey from an X.509 encoded key spec through KeyFactory. loadPublicKey logs before the
 * attempt and stores the key in publicKey if it succeeds. If the spec is invalid or the algorithm
 * is unsupported, it logs an error and leaves publicKey as it was.
 */
package com.apptimize;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SecurityConfig {

    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * The simple class name, used as the tag for each log message in this class.
     */
    public static final String TAG = SecurityConfig.class.getSimpleName();
    public static boolean dataLoaded = false;
    public static boolean running = false;
    public static boolean metaDataLoaded = false;
    public static boolean hasRegistered = false;
    public static boolean loggingEnabled = false;
    public static boolean jsonReady = false;
    public static boolean networkBusy = false;
    public static boolean setupDone = false;
    public static boolean pending = false;
    public static boolean paused = false;
    public static boolean queued = false;
    public static String sdkKey = null;
    public static String uniqueId = null;
    public static String deviceId = null;
    public static boolean ready = false;
    public static boolean failed = false;
    /**
     * Stays null until something assigns it; loadPublicKey assigns it only after generatePublic
     * returns a key.
     */
    public static PublicKey publicKey = null;

    // Decodes an XOR-obfuscated string literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // Keys cycle by position, as index mod 5.
            switch (index % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public static void loadPublicKey() {
        try {
            ApptimizeLog.info(TAG, STRINGS[1]);
            // getInstance throws NoSuchAlgorithmException if no provider supports the named
            // algorithm; generatePublic throws InvalidKeySpecException if the encoded bytes are
            // not a valid key for it.
            publicKey = KeyFactory.getInstance(STRINGS[0]).generatePublic(new X509EncodedKeySpec(new byte[]{}));
        } catch (InvalidKeySpecException e) {
            // Both failures are logged and swallowed, so callers get no exception and publicKey
            // keeps its previous value.
            ApptimizeLog.error(TAG, STRINGS[3], e);
        } catch (NoSuchAlgorithmException e2) {
            ApptimizeLog.error(TAG, STRINGS[2], e2);
        }
    }
}
