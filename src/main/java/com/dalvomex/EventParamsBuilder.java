/*
 * Builds the field map for one custom analytics event, combining the caller's id, count, time and
 * attributes with app, device, user and installation values; millisecond times are stored as
 * seconds through toSeconds.
 */
package com.dalvomex;

import android.content.Context;
import android.text.TextUtils;

import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.utils.DeviceInfo;
import com.dalvomex.utils.ManifestInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class EventParamsBuilder extends BaseParamsBuilder {

    Map<String, Object> buildEventParams(String uuid, Context context, String eventId,
                                         long count, long timestamp,
                                         Map<String, String> segmentation) {
        Map<String, Object> eventMap = new HashMap<>();

        eventMap.put("uuid", uuid);
        eventMap.put("appId", DalvoMex.getAppId());
        eventMap.put("national", DeviceInfo.getNational());
        eventMap.put("eventId", eventId);
        eventMap.put("os", DeviceInfo.getDeviceType());
        String userId = MLUser.currentUserId();
        // Callers with no current user get no userId key.
        if (userId != null) {
            eventMap.put("userId", userId);
        }
        // A zero or negative count leaves count out.
        if (count > 0) {
            eventMap.put("count", count);
        }
        eventMap.put("appUserId", MLInstallation.currentInstallationId());
        Date createTime = MLInstallation.getInstallDate();
        if (createTime != null) {
            eventMap.put("userCreateTime", toSeconds(createTime.getTime()));
        }

        String channel = MLInstallation.currentChannel();
        // A null or empty channel throws channelNotSetUp, so the fields after this point are not
        // built.
        if (TextUtils.isEmpty(channel)) {
            throw MLExceptionHandler.channelNotSetUp();
        }

        eventMap.put("channel", channel);
        eventMap.put("appVersion", ManifestInfo.getAppVersion(context));
        eventMap.put("timestamp", toSeconds(timestamp));

        // Null or empty segmentation adds no attrs key; otherwise it goes in as a nested
        // JSONObject.
        if (segmentation != null && !segmentation.isEmpty()) {
            JSONObject json = new JSONObject(segmentation);
            eventMap.put("attrs", json);
        }
        return eventMap;
    }
}
