package com.apptimize;

/** A method with ten object arguments that the hooking back end is checked against before it is used. */
final class ProbeStub {
    static int calls;

    private ProbeStub() {
    }

    static Object probe(Object a0, Object a1, Object a2, Object a3, Object a4, Object a5, Object a6, Object a7,
            Object a8, Object a9) {
        calls++;
        return a0;
    }
}
