package com.ixdelin.mobile.module.common.models;

/**
 * A custom or third-party web module of the home list; content is the page address.
 */
public class CustomModule extends Module {

    private String content;
    private boolean hideBar;
    private boolean needIdentify;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isHideBar() {
        return hideBar;
    }

    public void setHideBar(boolean hideBar) {
        this.hideBar = hideBar;
    }

    public boolean isNeedIdentify() {
        return needIdentify;
    }

    public void setNeedIdentify(boolean needIdentify) {
        this.needIdentify = needIdentify;
    }
}
