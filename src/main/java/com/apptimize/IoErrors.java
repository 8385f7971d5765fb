/*
 * Wraps any throwable as an IOException whose cause is that throwable.
 */
package com.apptimize;

import java.io.IOException;

final class IoErrors {
    private IoErrors() {
    }

    static IOException wrap(Throwable cause) {
        return new IOException(cause);
    }
}
