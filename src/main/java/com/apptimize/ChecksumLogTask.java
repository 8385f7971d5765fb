/*
 * Reports a checksum mismatch found by a ChecksumCallback. When run, it looks up the current
 * process name from the callback owner's context and logs a warning built from a format string. It
 * then files a CHECKSUM_MISMATCH report through the owner's config, carrying the same values as
 * the warning.
 */
package com.apptimize;

class ChecksumLogTask implements Runnable {

    private static final String messageFormat = decode("");
    final ChecksumCallback callback;

    // Decodes a string constant of this class.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 87;
                    break;
            }
            // Each char is XORed with a key picked by index mod 5, so index 7 uses key 18;
            // applying the routine twice restores the input.
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }

    ChecksumLogTask(ChecksumCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        String processName = DeviceEnvironment.getCurrentProcessName(callback.owner.context);
        // The four arguments fill the format's placeholders in this order.
        String message = String.format(messageFormat,
                                       callback.name,
                                       processName,
                                       callback.msgChecksum,
                                       callback.myChecksum);
        ApptimizeLog.warning(MessengerDispatcher.TAG, message);
        // Reuses processName so the log and the report agree; null fills ReportTask's fourth
        // argument.
        callback.owner.config.report(ErrorCode.CHECKSUM_MISMATCH, new ReportTask(callback.owner,
                                callback.name, processName, null, callback.msgChecksum, callback.myChecksum));
    }
}
