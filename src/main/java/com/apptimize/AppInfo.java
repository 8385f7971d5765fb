package com.apptimize;

/** The host app's version, sent with each request. */
public class AppInfo {
    final String version;

    public AppInfo(String version) {
        this.version = version;
    }
}
