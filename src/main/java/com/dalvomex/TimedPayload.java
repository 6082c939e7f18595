/*
 * Base for payloads that serialize to JSON and need times as whole seconds.
 */
package com.dalvomex;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONObject;

@SuppressWarnings("all")
abstract class TimedPayload {

    /**
     * Divides by 1000, rounding toward positive infinity: 1500 gives 2, 1000 gives 1, 1 gives 1,
     * and -1500 gives -1.
     */
    protected long toSeconds(long millis) {
        return new BigDecimal(millis).divide(
                new BigDecimal(1000d), RoundingMode.CEILING).longValue();
    }

    protected long currentTimeSeconds() {
        return toSeconds(System.currentTimeMillis());
    }

    abstract JSONObject toJson();
}
