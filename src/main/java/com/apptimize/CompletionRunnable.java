/*
 * Wraps a callback so that running it first writes a debug line under the state manager's log tag
 * and then runs the callback on the same thread.
 */
package com.apptimize;

class CompletionRunnable implements Runnable {
    private static final String completionLogMessage = decode("");
    final Runnable completionCallback;
    final ExperimentStateManager owner;

    // Decodes an XOR-obfuscated string literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key repeats every five characters, so character i is XORed with the key picked
            // by i mod 5; running the same pass twice gives back the input.
            switch (index % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning means equal results share one pooled String instance.
        return new String(chars).intern();
    }

    CompletionRunnable(ExperimentStateManager owner, Runnable completionCallback) {
        this.owner = owner;
        this.completionCallback = completionCallback;
    }

    @Override
    public void run() {
        ApptimizeLog.debug(ExperimentStateManager.LOG_TAG, completionLogMessage);
        this.completionCallback.run();
    }
}
