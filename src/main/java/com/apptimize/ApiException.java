package com.apptimize;

/** A server-supplied targeting value that cannot be used (e.g. a filter whose URL template is missing). */
public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
