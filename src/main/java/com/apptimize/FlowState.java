package com.apptimize;

/** Pass counter read and written back by ConfigSnapshot. */
final class FlowState {
    static int counter;
}
