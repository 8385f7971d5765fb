package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/** The setup's settings that the dashboard link sends in its handshake. */
class ConfigSource {
    private final Properties properties;

    ConfigSource(Properties properties) {
        this.properties = properties;
    }

    Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        for (String name : properties.stringPropertyNames()) {
            headers.put(name, properties.getProperty(name));
        }
        return headers;
    }
}
