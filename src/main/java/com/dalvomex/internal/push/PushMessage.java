package com.dalvomex.internal.push;

import org.json.JSONObject;

/**
 * One push message: {"id": long, "message": {...} or text, "public": bool}, as the comet node sends
 * it after a "$" line and as the offline list holds it.
 */
public class PushMessage {

    private final long messageId;
    private final String message;
    private final boolean isPublic;

    PushMessage(long messageId, String message, boolean isPublic) {
        this.messageId = messageId;
        this.message = message;
        this.isPublic = isPublic;
    }

    public static PushMessage fromJSONObject(JSONObject json) {
        Object payload = json.opt("message");
        String message = payload == null || payload == JSONObject.NULL ? "" : payload.toString();
        return new PushMessage(json.optLong("id"), message, json.optBoolean("public"));
    }

    public long getMessageId() {
        return messageId;
    }

    /** The payload's JSON text. */
    public String getMessage() {
        return message;
    }

    public boolean isPublic() {
        return isPublic;
    }

    @Override
    public String toString() {
        return "PushMessage{id=" + messageId + ", public=" + isPublic + ", message=" + message + "}";
    }
}
