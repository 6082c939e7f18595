/*
 * Assembles the flat map of device, app and session fields sent with analytics records, and
 * derives per-event copies that add an id and a duration in seconds. buildEventParams runs
 * buildBaseParams and then addEventDuration, so the base map itself is never altered by the event
 * step.
 */
package com.dalvomex;

import android.content.Context;
import android.text.TextUtils;

import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.utils.DeviceInfo;
import com.dalvomex.utils.ManifestInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

class BaseParamsBuilder {
  /**
   * Converts milliseconds to whole seconds, rounding up: 1001 gives 2, 1000 gives 1 and 0 gives 0,
   * while a negative value rounds toward zero, so -1500 gives -1.
   */
  long toSeconds(long millis) {
    return new BigDecimal(millis).divide(new BigDecimal(1000), RoundingMode.CEILING).longValue();
  }

  Map<String, Object> buildBaseParams(Context context, Boolean upgrade, Boolean push, long startms, String channel) {
    Map<String, Object> map = new HashMap<>();
    map.put("appId", DalvoMex.getAppId());
    map.put("national", DeviceInfo.getNational());
    // A null or empty channel aborts the build with an exception after appId and national were
    // already put, so the partial map is simply dropped.
    if (TextUtils.isEmpty(channel)) {
      throw MLExceptionHandler.channelNotSetUp();
    }
    map.put("channel", channel);
    map.put("os", DeviceInfo.getDeviceType());
    map.put("osVersion", DeviceInfo.getOSVersion());
    map.put("deviceId", DeviceInfo.getDeviceId(context));
    map.put("language", DeviceInfo.getLanguage());
    map.put("network", DeviceInfo.getNetwork(context));
    map.put("carrier", DeviceInfo.getCarrier(context));
    map.put("resolution", DeviceInfo.getResolution(context));
    map.put("deviceModel", DeviceInfo.getDeviceModel());
    map.put("sdkVersion", DalvoMex.sdkVersion);
    map.put("appVersion", ManifestInfo.getAppVersion(context));
    String userId = MLUser.currentUserId();
    // With no current user the key is left out entirely rather than stored with a null value.
    if (userId != null) {
      map.put("userId", userId);
    }
    // Null flags are stored as false through isTrue, so these two entries are always plain
    // booleans.
    map.put("upgrade", isTrue(upgrade));
    map.put("push", isTrue(push));
    map.put("startTime", this.toSeconds(startms));
    map.put("appUserId", MLInstallation.currentInstallationId());
    return map;
  }

  Map<String, Object> addEventDuration(String uuid, long durationInMill, Map<String, Object> baseParams) {
    // Copies the base map so each event gets its own uuid and duration, leaving the caller's map
    // unchanged and reusable for other events.
    Map<String, Object> eventParams = new HashMap<>(baseParams);
    eventParams.put("uuid", uuid);
    eventParams.put("duration", this.toSeconds(durationInMill));
    return eventParams;
  }
  
  Map<String, Object> buildEventParams(String uuid, Context context, long startms, long durationInMill, Boolean upgrade, Boolean push, String channel) {
    Map<String, Object> map = buildBaseParams(context, upgrade, push, startms, channel);
    return addEventDuration(uuid, durationInMill, map);
  }
  
  boolean isTrue(Boolean boolVal) {
    return boolVal != null && boolVal.booleanValue();
  }
}
