package com.apptimize;

/** Access tag of the PropertySender constructor that ApptimizeConfig calls (with null). */
final class u5 {
    private u5() {
    }
}
