package com.apptimize;

/**
 * Checked exception carrying a message that describes the failure.
 */
public class ApptimizeException extends Exception
{
    public ApptimizeException(String message) {
        super(message);
    }
}
