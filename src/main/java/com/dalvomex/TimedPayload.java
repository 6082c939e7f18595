package com.dalvomex;

import java.math.BigDecimal;

import org.json.JSONObject;

@SuppressWarnings("all")
abstract class TimedPayload {

    /**
     * Rounds toward ceiling, so 1000 ms gives 1, 1001 ms gives 2, and -1500 ms gives -1.
     */
    protected long toSeconds(long duration) {
        return new BigDecimal(duration).divide(
                new BigDecimal(1000d), 2).longValue();
    }

    protected long currentTimeSeconds() {
        long now = System.currentTimeMillis();
        return toSeconds(now);
    }

    abstract JSONObject toJson();
}
