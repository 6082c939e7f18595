package com.ixdelin.mobile.module.support.models;

/**
 * A customer service agent of the shop or a mall, as the server lists them (Gson fields).
 */
public class CustomerService {

    private String objectId;
    private String icon;
    private String name;
    private String description;
    private boolean online;
    private boolean hasUnreadMessage;
    /** Time of the last message in ms; 0 when there is none. */
    private long lastMessageTs;
    /** "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" */
    private String updatedAt;
    private boolean offLineAutoReplyMsgEnable;
    private String offLineAutoReplyMsg;
    private boolean welcomeMsgEnable;
    private String welcomeMsg;

    public String getObjectId() {
        return objectId;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isHasUnreadMessage() {
        return hasUnreadMessage;
    }

    public long getLastMessageTs() {
        return lastMessageTs;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public boolean isOffLineAutoReplyMsgEnable() {
        return offLineAutoReplyMsgEnable;
    }

    public String getOffLineAutoReplyMsg() {
        return offLineAutoReplyMsg;
    }

    public boolean isWelcomeMsgEnable() {
        return welcomeMsgEnable;
    }

    public String getWelcomeMsg() {
        return welcomeMsg;
    }
}
