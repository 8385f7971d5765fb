package com.apptimize;

import java.net.HttpURLConnection;

/**
 * A common interface used for receiving request responses.
 *
 * @param <T>  The expected return type of the request.
 */
public interface ResponseListener<T> {
    /**
     * Called when the request starts.
     */
    void onStart();

    /**
     * Called when the request finishes.
     */
    void onFinish();

    /**
     * Called when the request is cancelled.
     */
    void onCancel();

    /**
     * Called with the result of the request.
     *
     * @param response  The data received during the request.
     * @param connection  The HTTP connection used to make the request.
     */
    void onResponse(T response, HttpURLConnection connection);
}
