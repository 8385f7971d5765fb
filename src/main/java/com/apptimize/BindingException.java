package com.apptimize;

/** A view property could not be read, converted or written. Unchecked, like the JSON errors it sits beside. */
public class BindingException extends RuntimeException {
    public BindingException(String message) {
        super(message);
    }

    public BindingException(String message, Throwable cause) {
        super(message, cause);
    }
}
