/*
 * Defines a fixed-message exception carrying the TIMEOUT code, which
 * MLExceptionHandler.timeoutError returns.
 */
package com.dalvomex.exception;

public class MLTimeoutException extends MLException {

    public MLTimeoutException() {
        super(TIMEOUT, "The request timed out.");
    }
}
