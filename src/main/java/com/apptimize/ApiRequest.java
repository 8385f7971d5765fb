package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

/** One request NetworkClient runs: where it goes, what it sends, and how its response is read. */
abstract class ApiRequest<T> {
    final NetworkClient client;
    String url;
    String requestName;
    String requestType;
    String body;
    String extraHeader;

    ApiRequest(NetworkClient client, String body) {
        this.client = client;
        this.body = body;
    }

    abstract T parseResponse(InputStream is) throws IOException;
}
