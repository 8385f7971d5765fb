/*
 * Boxes a primitive long into a Long, wraps it with ArgumentWrapper, and forwards it with the
 * eight other arguments to MethodHooks.invoke, returning that call's result unchanged.
 */
package com.apptimize;

/**
 * Invokes a method hook with a long argument, which is wrapped before being passed on.
 */
public class LongArgInvoker {
    public static Object invokeWithLong(Object thisArg,
                                     long longArg,
                                     Object arg2,
                                     Object arg3,
                                     Object arg4,
                                     Object arg5,
                                     Object arg6,
                                     Object arg7,
                                     Object arg8,
                                     Object arg9) {
        // Only the long is wrapped; arg2 through arg9 pass through unchanged and in the same
        // positions.
        return MethodHooks.invoke(thisArg,
                ArgumentWrapper.wrap(Long.valueOf(longArg)),
                arg2,
                arg3,
                arg4,
                arg5,
                arg6,
                arg7,
                arg8,
                arg9);
    }
}
