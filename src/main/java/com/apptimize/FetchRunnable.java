/*
 * Fills a caller's AtomicReference with test info, choosing among three paths. If the verbose log
 * check passes, it stores an empty HashMap. If no core exists, it logs a warning and leaves the
 * reference as it was. Otherwise it applies the owner's options in the QUERY context and then
 * stores core.getTestInfos().
 */
package com.apptimize;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

class FetchRunnable implements Runnable {
    private static final String[] STRINGS;
    final OptionsHolder owner;
    final AtomicReference returnValue;

    // Decodes the XOR-masked string constants.
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[2];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            while (index < chars.length) {
                int slot = index % 5;
                int key = slot != 0 ? slot != 1 ? slot != 2 ? slot != 3 ? 61 : 25 : 33 : 111 : 5;
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[n] = new String(chars).intern();
        }
        STRINGS = decoded;
    }

    FetchRunnable(OptionsHolder optionsHolder, AtomicReference atomicReference) {
        this.owner = optionsHolder;
        this.returnValue = atomicReference;
    }

    @Override
    public void run() {
        // The null test comes first, so log is called only on an existing checker. A true result
        // short-circuits to an empty map and skips the core entirely.
        if (Apptimize.stateChecker != null && Apptimize.stateChecker.log(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, STRINGS[1])) {
            this.returnValue.set(new HashMap());
        } else if (Apptimize.core == null) {
            // Nothing is stored on this path, so a caller reading the reference sees its prior
            // value, such as null.
            ApptimizeLog.warningAlways(Apptimize.logTag, STRINGS[0]);
        } else {
            Apptimize.applyOptions(this.owner.options, OptionsContext.QUERY);
            this.returnValue.set(Apptimize.core.getTestInfos());
        }
    }
}
