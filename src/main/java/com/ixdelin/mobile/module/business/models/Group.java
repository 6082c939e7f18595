package com.ixdelin.mobile.module.business.models;

import com.ixdelin.mobile.module.common.models.Product;

import java.util.List;

/**
 * A group buy (BusinessApi.getGroup): the members so far, the places left and the end time (ms).
 */
public class Group {

    private List<Product.GroupMember> members;
    private int placesLeft;
    private long endTime;

    public List<Product.GroupMember> getMembers() {
        return members;
    }

    public int getPlacesLeft() {
        return placesLeft;
    }

    public long getEndTime() {
        return endTime;
    }
}
