/*
 * Can be built empty and filled through setters, or given both values at once; nothing checks
 * them, so either may be null.
 */
package com.ixdelin.mobile.module.common.models;

/**
 * What is shared: a title and the link.
 */
public class ShareContent {

    private String title;
    private String shareUrl;

    public ShareContent() {
    }

    /**
     * Stores both values as passed.
     */
    public ShareContent(String title, String shareUrl) {
        this.title = title;
        this.shareUrl = shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }
}
