/*
 * Builds the parameter map for an analytics session event by adding the session id, page and
 * referer to the base event fields.
 */
package com.dalvomex;

import android.content.Context;

import java.util.Map;

class SessionParams extends BaseParamsBuilder {
    /**
     * The base builder gets the current page's duration, or 0 when url is null.
     */
    Map<String, Object> buildParams(String uuid, Context context, long startTime, Boolean upgrade,
                                    Boolean launch, AnalyticsSession.Page url, AnalyticsSession.Page referer,
                                    String sessionId, String channel) {
        // base params
        Map<String, Object> map = super.buildEventParams(uuid, context, startTime,
                url != null ? url.getDuration() : 0L, upgrade, launch, channel);

        // session param
        map.put("sessionId", sessionId);

        // A null page or referer is stored as a fixed constant string, so both keys are always
        // present.
        if (url == null) {
            map.put("url", "21a9dc9376034b8a9326aae32dd99e6e");
        } else {
            map.put("url", url.getName());
        }

        if (referer == null) {
            map.put("referer", "8cf1f64d97224f6eba3867b57822f528");
        } else {
            map.put("referer", referer.getName());
        }

        return map;
    }
}
