package com.dalvomex.exception;

/**
 * A failure reported by the server, with the HTTP status when one is known.
 */
public class MLServerException extends MLException {

    private int httpStatusCode;

    public MLServerException(String message) {
        super(message);
    }

    public MLServerException(Throwable cause) {
        super(cause);
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
