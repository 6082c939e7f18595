package com.dalvomex;

import android.content.Context;

import java.util.Map;

class SessionParams extends BaseParamsBuilder {
    Map<String, Object> buildParams(String installationId, Context context, long appActiveTime, Boolean appStartSign,
                                    Boolean appEndSign, AnalyticsSession.Page url, AnalyticsSession.Page referer,
                                    String eid, String appRefer) {
        // base params
        Map<String, Object> map = super.buildEventParams(installationId, context, appActiveTime,
                url != null ? url.getDuration() : 0L, appStartSign, appEndSign, appRefer);

        // session param
        map.put("sessionId", eid);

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
