/*
 * Builds session event parameters from the shared base parameters. It adds the event duration, the
 * session id and the install time as "userCreateTime". addUserCreateTime fills that field into a
 * session JSON that is already built.
 */
package com.dalvomex;

import android.content.Context;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class SessionInfoTask extends BaseParamsBuilder {
    Map<String, Object> buildSessionMap(String uuid, Context context, long startTime, long duration, Boolean upgrade,
                                        Boolean launch, String sessionId, String channel) {
        Map<String, Object> baseParams = super.buildBaseParams(context, upgrade, launch, startTime, channel);

        Map<String, Object> map = super.addEventDuration(uuid, duration, baseParams);
        map.put("sessionId", sessionId);
        Date installTime = MLInstallation.getInstallDate();
        // Without an install date the field is 0, which addUserCreateTime later treats as unset.
        if (installTime != null)
            map.put("userCreateTime", toSeconds(installTime.getTime()));
        else
            map.put("userCreateTime", 0);

        return map;
    }

    void addUserCreateTime(JSONObject sessionJson) {
        Date installTime = MLInstallation.getInstallDate();
        if (installTime != null) {
            // optLong also gives 0 for a missing key, so a missing or zero value is replaced and a
            // nonzero one is kept. A JSONException from put is ignored.
            if (sessionJson.optLong("userCreateTime") == 0) {
                try {
                    sessionJson.put("userCreateTime", toSeconds(installTime.getTime()));
                } catch (JSONException e) {

                }
            }
        }
    }
}
