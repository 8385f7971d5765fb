package com.apptimize;

/** A server response that could not be read. */
class ResponseParseException extends Exception {
    ResponseParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
