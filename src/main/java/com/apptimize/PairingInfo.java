package com.apptimize;

/** What a setup carries besides key and options: its session token and the callback run once started. */
final class PairingInfo {
    final SessionToken token;
    final Runnable callback;

    PairingInfo(SessionToken token, Runnable callback) {
        this.token = token;
        this.callback = callback;
    }
}
