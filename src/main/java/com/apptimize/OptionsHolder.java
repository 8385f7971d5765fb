package com.apptimize;

/** Options an app query applies before it reads (see FetchRunnable). */
final class OptionsHolder {
    final ApptimizeOptions options;

    OptionsHolder(ApptimizeOptions options) {
        this.options = options;
    }
}
