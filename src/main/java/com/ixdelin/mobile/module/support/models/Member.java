/*
 * Holds the other side of a chat as a Serializable bean with plain getters and setters. Nothing is
 * computed or checked, so each setter stores its argument as given, null included, and each getter
 * returns it unchanged.
 */
package com.ixdelin.mobile.module.support.models;

import java.io.Serializable;

/**
 * The other side of a chat: an agent, with the messages to show when the chat opens (null when
 * there is none to show).
 */
public class Member implements Serializable {

    /**
     * All six fields are String or boolean, so Java serialization writes each of them with the
     * object.
     */
    private String id;
    private String icon;
    private String nickName;
    private boolean online;
    private String offLineAutoReplyMsg;
    private String welcomeMsg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getOffLineAutoReplyMsg() {
        return offLineAutoReplyMsg;
    }

    public void setOffLineAutoReplyMsg(String offLineAutoReplyMsg) {
        this.offLineAutoReplyMsg = offLineAutoReplyMsg;
    }

    public String getWelcomeMsg() {
        return welcomeMsg;
    }

    public void setWelcomeMsg(String welcomeMsg) {
        this.welcomeMsg = welcomeMsg;
    }
}
