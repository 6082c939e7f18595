package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.List;

/** A review of a product: score 1-5, time in epoch milliseconds, picture URLs. */
public class Comment implements Serializable {

    private String id;
    private float score;
    private boolean anonymous;
    private String userName;
    private String content;
    private long createdAt;
    private String proCustomAttrInfo;
    private List<String> pics;

    public String getId() {
        return id;
    }

    public float getScore() {
        return score;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getUserName() {
        return userName;
    }

    public String getContent() {
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getProCustomAttrInfo() {
        return proCustomAttrInfo;
    }

    public List<String> getPics() {
        return pics;
    }
}
