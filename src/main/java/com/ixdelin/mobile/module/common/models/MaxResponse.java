package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;
import java.util.List;

/**
 * A page of results as the server sends lists.
 */
public class MaxResponse<T> implements Serializable {

    private int count;
    private List<T> results;

    public int getCount() {
        return count;
    }

    public List<T> getResults() {
        return results;
    }
}
