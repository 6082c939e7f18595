package com.ixdelin.mobile.module.common.models;

import java.util.List;

/**
 * A shop's delivery scope: the time slots it delivers in.
 */
public class MallScopeBase {

    private List<TimeDuration> timeDurations;

    public List<TimeDuration> getTimeDurations() {
        return timeDurations;
    }

    /** A delivery slot in seconds of the day (0 and 0: no fixed time, only the remark). */
    public static class TimeDuration {
        private long startTime;
        private long endTime;
        private String remark;

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getRemark() {
            return remark;
        }
    }
}
