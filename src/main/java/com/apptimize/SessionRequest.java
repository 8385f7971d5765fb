package com.apptimize;

import java.io.InputStream;

/** Posts a payload to `url`; the caller reads the connection, not a parsed body. */
final class SessionRequest extends ApiRequest<InputStream> {
    SessionRequest(NetworkClient client, String url, String payload) {
        super(client, payload);
        this.url = url;
        this.requestName = SessionRequest.class.getSimpleName();
    }

    @Override
    InputStream parseResponse(InputStream is) {
        return is;
    }
}
