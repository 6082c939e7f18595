/*
 * A plain mutable bean: each of its ten fields has a matching getter and setter that store and
 * return the value unchanged, with no checks, so unset strings read as null, numbers as 0 and
 * flags as false.
 */
package com.ixdelin.mobile.module.common.models;

/**
 * An entry of the home module list: what it shows and which screen opens it.
 */
public class Module {

    private String module;
    private String title;
    /**
     * A plain int with no range check; an entry never given an order reads 0.
     */
    private int order;
    private String tag;
    /**
     * This and activityClassFullName are both kept as class-name strings, and nothing here
     * requires one, the other or both to be set.
     */
    private String fragmentClassFullName;
    private String activityClassFullName;
    /**
     * Stays 0 until set, and 0 is never a valid Android resource id.
     */
    private int drawableResID;
    private boolean hiddenTitle;
    /**
     * Kept apart from title, so the two can differ; hiddenNavTitle is its own separate visibility
     * flag.
     */
    private String navTitle;
    private boolean hiddenNavTitle;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFragmentClassFullName() {
        return fragmentClassFullName;
    }

    public void setFragmentClassFullName(String fragmentClassFullName) {
        this.fragmentClassFullName = fragmentClassFullName;
    }

    public String getActivityClassFullName() {
        return activityClassFullName;
    }

    public void setActivityClassFullName(String activityClassFullName) {
        this.activityClassFullName = activityClassFullName;
    }

    public int getDrawableResID() {
        return drawableResID;
    }

    public void setDrawableResID(int drawableResID) {
        this.drawableResID = drawableResID;
    }

    public boolean isHiddenTitle() {
        return hiddenTitle;
    }

    public void setHiddenTitle(boolean hiddenTitle) {
        this.hiddenTitle = hiddenTitle;
    }

    public String getNavTitle() {
        return navTitle;
    }

    public void setNavTitle(String navTitle) {
        this.navTitle = navTitle;
    }

    public boolean isHiddenNavTitle() {
        return hiddenNavTitle;
    }

    public void setHiddenNavTitle(boolean hiddenNavTitle) {
        this.hiddenNavTitle = hiddenNavTitle;
    }
}
