package com.ixdelin.mobile.module.business.models;

import java.util.List;

/**
 * An order's status history: each status it took and when (ms).
 */
public class OrderTrace {

    private List<Trace> traces;

    public List<Trace> getTraces() {
        return traces;
    }

    public static class Trace {
        private int status;
        private long time;

        public int getStatus() {
            return status;
        }

        public long getTime() {
            return time;
        }
    }
}
