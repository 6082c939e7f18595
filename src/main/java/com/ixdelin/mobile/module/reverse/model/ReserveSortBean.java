package com.ixdelin.mobile.module.reverse.model;

/**
 * A sort order of the reservation lists, by its shown name.
 */
public class ReserveSortBean {

    private String name;

    public ReserveSortBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
