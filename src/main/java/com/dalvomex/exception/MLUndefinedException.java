package com.dalvomex.exception;

/**
 * The server answered without saying the request succeeded.
 */
public class MLUndefinedException extends MLException {

    public MLUndefinedException() {
        super(UNDEFINED, "The server did not report success.");
    }
}
