/*
 * Holds one review as read from the server, with getters only.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.List;

/**
 * A buyer's review: score, text, pictures and the variant bought.
 */
public class Comment implements Serializable {

    private float score;
    /**
     * Both the flag and userName are kept; what to show for an anonymous review is left to the
     * caller.
     */
    private boolean anonymous;
    private String userName;
    private String content;
    private long createdAt;
    private String proCustomAttrInfo;
    /**
     * Can go straight to PicGridAdapter, which treats a null list as no pictures.
     */
    private List<String> pics;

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

    /** Epoch milliseconds. */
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
