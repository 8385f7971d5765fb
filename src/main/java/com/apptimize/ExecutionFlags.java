/*
 * Holds one package-wide static int with no initializer, so it starts at 0.
 */
package com.apptimize;

final class ExecutionFlags {
    static int mode;
}
