package com.apptimize;

/** Sets one (already encoded) property as a user attribute of the running SDK. */
final class SetPropertyTask implements Runnable {
    final PropertySender owner;
    final String key;
    final String value;

    SetPropertyTask(PropertySender owner, String key, String value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public void run() {
        SdkManager core = Apptimize.core;
        if (core != null) {
            core.setAttribute(key, value);
        }
    }
}
