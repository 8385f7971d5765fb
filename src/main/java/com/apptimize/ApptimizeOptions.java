package com.apptimize;

/** Setup options an app may pass to Apptimize.setup. */
public class ApptimizeOptions {
    /** Log levels, lowest first. */
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR;

        public String getTag() {
            return name();
        }
    }

    private LogLevel logLevel = LogLevel.WARNING;
    private Long updateMetaDataTimeout;
    private String deviceName;
    private boolean enabled;

    public ApptimizeOptions setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    /** Milliseconds setup waits for the experiment metadata; null: does not wait. */
    public ApptimizeOptions setUpdateMetaDataTimeout(Long timeoutMs) {
        this.updateMetaDataTimeout = timeoutMs;
        return this;
    }

    public Long getUpdateMetaDataTimeout() {
        return updateMetaDataTimeout;
    }

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /** Whether forced (QA) variants are reset when the app changes state. */
    public ApptimizeOptions setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
