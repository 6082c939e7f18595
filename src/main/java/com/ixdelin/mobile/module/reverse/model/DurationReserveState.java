package com.ixdelin.mobile.module.reverse.model;

/**
 * A time slot of a day, in seconds from the day's start (the end may pass 86400, the next day),
 * with the places still free and whether it is full.
 */
public class DurationReserveState {

    private long startOffset;
    private long endOffset;
    private int person;
    private boolean full;

    public long getStartOffset() {
        return startOffset;
    }

    public long getEndOffset() {
        return endOffset;
    }

    public int getPerson() {
        return person;
    }

    public boolean isFull() {
        return full;
    }
}
