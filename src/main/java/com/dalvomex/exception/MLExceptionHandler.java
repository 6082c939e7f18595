/*
 * Gathers the factories that build the SDK's exceptions, one per failure kind, each pairing an
 * MLException code constant with a fixed or composed message. Nothing is thrown here.
 */
package com.dalvomex.exception;

import org.json.JSONException;

/**
 * Makes the SDK's exceptions; callers throw or report what they get.
 */
public class MLExceptionHandler {

    /**
     * The server error gets OTHER_CAUSE through MLServerException's message constructor. Its HTTP
     * status reads 0 until a caller sets it.
     */
    public static MLServerException apiError(String message) {
        return new MLServerException(message);
    }

    public static MLException batchFailed() {
        return new MLException(MLException.BATCH_FAILED, "Some of the batch failed.");
    }

    /**
     * Same code as the no-argument form, but the caller's text replaces the generic message, for
     * example a joined list of per-item errors.
     */
    public static MLException batchFailed(String errors) {
        return new MLException(MLException.BATCH_FAILED, errors);
    }

    public static MLException batchOverflow() {
        // The limit of 50 appears only in this text. The factory does not check any batch size.
        return new MLException(MLException.BATCH_OVERFLOW, "A batch holds at most 50 objects.");
    }

    public static MLException batchResultSizeNotMatch() {
        return new MLException(MLException.BATCH_SIZE_NOT_MATCH,
                "The batch reply does not match the objects sent.");
    }

    public static MLException channelNotSetUp() {
        return new MLException(MLException.CHANNEL_NOT_SET, "The channel is not set up.");
    }

    public static MLException deleteFailed() {
        return new MLException(MLException.DELETE_FAILED, "Nothing was deleted.");
    }

    public static MLException updateFailed() {
        return new MLException(MLException.UPDATE_FAILED, "Nothing was updated.");
    }

    /**
     * Names the field in the message. For example, field "name" gives "Unable to encode name: "
     * followed by the JSONException's message.
     */
    public static MLException encodeJsonError(String field, JSONException e) {
        return new MLException(MLException.INVALID_JSON,
                "Unable to encode " + field + ": " + e.getMessage());
    }

    public static MLException parseJsonError(JSONException e) {
        return new MLException(MLException.INVALID_JSON, "Unable to parse JSON: " + e.getMessage());
    }

    public static MLException missingClassName() {
        return new MLException(MLException.INVALID_CLASS_NAME, "The class name is missing.");
    }

    public static MLException missingObjectId() {
        return new MLException(MLException.MISSING_OBJECT_ID, "The object id is missing.");
    }

    public static MLException notAuthenticated() {
        return new MLException(MLException.NOT_AUTHENTICATED, "The user is not authenticated.");
    }

    public static MLException notFound() {
        return new MLException(MLException.OBJECT_NOT_FOUND, "Nothing found.");
    }

    /**
     * what is concatenated as is, so "User" gives "User not found." and null gives "null not
     * found."
     */
    public static MLException notFound(String what) {
        return new MLException(MLException.OBJECT_NOT_FOUND, what + " not found.");
    }

    public static MLException timeoutError() {
        // Returns the subclass so callers can test with instanceof. Its code is TIMEOUT.
        return new MLTimeoutException();
    }
}
