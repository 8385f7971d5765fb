package com.apptimize;

/** The session token a setup carries (empty when none is stored). */
final class SessionToken {
    String value;
}
