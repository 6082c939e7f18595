package com.ixdelin.mobile.module.business.models;

import java.io.Serializable;

/**
 * A shop's self-fetch point: where the buyer picks the order up, and when it is open.
 */
public class DeliveryPoint implements Serializable {

    private String objectId;
    private String name;
    private String address;
    private String serverTime;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getServerTime() {
        return serverTime;
    }
}
