/*
 * Defines the SDK's base unchecked exception, which pairs a message or cause with an integer error
 * code. The public constants name the codes the factory methods and subclasses pass in.
 */
package com.dalvomex.exception;

/**
 * An SDK failure with its error code. Unchecked, so the request builders and tasks can throw it
 * from methods that declare nothing.
 */
public class MLException extends RuntimeException {

    /**
     * The code given by the message-only and cause-only constructors, so an exception built
     * without an explicit code still reports one.
     */
    public static final int OTHER_CAUSE = -1;
    public static final int INVALID_JSON = 107;
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int MISSING_OBJECT_ID = 104;
    public static final int INVALID_CLASS_NAME = 103;
    public static final int TIMEOUT = 124;
    public static final int NOT_AUTHENTICATED = 206;
    public static final int BATCH_FAILED = 600;
    public static final int BATCH_OVERFLOW = 601;
    public static final int BATCH_SIZE_NOT_MATCH = 602;
    public static final int DELETE_FAILED = 603;
    public static final int UPDATE_FAILED = 604;
    public static final int CHANNEL_NOT_SET = 605;
    public static final int UNDEFINED = 999;

    /**
     * Fixed at construction; subclasses choose it through the two-argument constructor.
     */
    private final int code;

    public MLException(String message) {
        this(OTHER_CAUSE, message);
    }

    /**
     * Keeps the cause's own message and stack; the code falls back to OTHER_CAUSE.
     */
    public MLException(Throwable cause) {
        super(cause);
        this.code = OTHER_CAUSE;
    }

    public MLException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
