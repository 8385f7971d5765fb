/*
 * Blocks the running thread until the shared metadata latch opens or a configured timeout runs
 * out, logging the wait and its outcome. The wait happens only while the runtime settings report
 * not enabled and the owner's options supply a timeout. If the latch is still above zero after
 * that branch, a warning built from the owner's reason is logged.
 */
package com.apptimize;

import java.util.concurrent.TimeUnit;

class MetaDataUpdateWaiter implements Runnable {
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };
    final SetupRunner owner;

    // Decodes an XOR-obfuscated string literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    MetaDataUpdateWaiter(SetupRunner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int flag = Apptimize.controlFlag;
        if (!Apptimize.runtime.getSettings().isEnabled()) {
            try {
                // A null timeout means no wait at all; control goes on to a debug message instead.
                Long timeout = this.owner.options.getUpdateMetaDataTimeout();
                if (timeout != null) {
                    // Timeouts outside (0, 5000] ms are clamped to 5000 ms
                    if (timeout.longValue() <= 0L || timeout.longValue() > 5000L) {
                        ApptimizeLog.infoAlways(Apptimize.logTag, STRINGS[5] + timeout + STRINGS[7] + 5000L + "");
                        // For example, 0 or 12000 ms becomes 5000 ms, while 300 ms is used
                        // unchanged.
                        timeout = Long.valueOf(5000L);
                    }
                    ApptimizeLog.debug(Apptimize.logTag, STRINGS[1] + timeout + STRINGS[3] + System.currentTimeMillis());
                    // await returns once the latch reaches zero or the timeout passes, whichever
                    // comes first; its boolean result is ignored, and the count is checked again
                    // below.
                    Apptimize.metaDataLatch.await(timeout.longValue(), TimeUnit.MILLISECONDS);
                    ApptimizeLog.debug(Apptimize.logTag, STRINGS[6] + System.currentTimeMillis());
                }
                if (timeout == null || flag != 0) {
                    ApptimizeLog.debug(Apptimize.logTag, STRINGS[2]);
                }
            } catch (InterruptedException e) {
                // Sets the interrupt status again, because catching InterruptedException cleared
                // it, so code higher up the stack can still see it.
                Thread.currentThread().interrupt();
                ApptimizeLog.warningAlways(Apptimize.logTag, STRINGS[0], e);
            }
            // A count of zero means the latch was released before the wait ended, so there is
            // nothing to warn about.
            if (Apptimize.metaDataLatch.getCount() <= 0L) {
                return;
            }
            ApptimizeLog.warning(Apptimize.logTag, this.owner.reason.getMessage());
            if (flag == 0) {
                return;
            }
        }
        // When not waiting, a verbose message is logged only if a timeout is configured and the
        // latch is still closed.
        if (this.owner.options.getUpdateMetaDataTimeout() == null) {
            return;
        }
        if (Apptimize.metaDataLatch.getCount() <= 0L) {
            return;
        }
        ApptimizeLog.verboseAlways(Apptimize.logTag, STRINGS[4]);
    }
}
