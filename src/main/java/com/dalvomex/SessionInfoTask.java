package com.dalvomex;

import android.content.Context;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SessionInfoTask extends BaseParamsBuilder {
    Map<String, Object> buildSessionMap(String event, Context context, long timestamp, long duration, Boolean startGroup,
                                        Boolean startSession, String sessionId, String LBSInfo) {
        // Built on each call: the start time and flags are those of this event.
        cachedInfo = super.buildBaseParams(context, startGroup, startSession, timestamp, LBSInfo);

        Map<String, Object> map = super.addEventDuration(event, duration, cachedInfo);
        map.put("sessionId", sessionId);
        Date installTime = MLInstallation.getInstallDate();
        if (installTime != null)
            map.put("userCreateTime", toSeconds(installTime.getTime()));
        else
            map.put("userCreateTime", 0);

        return map;
    }

    void addUserCreateTime(JSONObject sessionJson) {
        Date installTime = MLInstallation.getInstallDate();
        if (installTime != null) {
            if (sessionJson.optLong("userCreateTime") == 0) {
                try {
                    sessionJson.put("userCreateTime", toSeconds(installTime.getTime()));
                } catch (JSONException e) {

                }
            }
        }
    }

    private Map<String, Object> cachedInfo;
}
