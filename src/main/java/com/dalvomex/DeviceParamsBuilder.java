/*
 * Gathers device, app and installation values from DeviceInfo, ManifestInfo, MLInstallation and
 * the application context into a fresh map keyed by the payload's field names, storing the given
 * uuid as is.
 */
package com.dalvomex;

import android.content.Context;
import android.text.TextUtils;

import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.utils.DeviceInfo;
import com.dalvomex.utils.ManifestInfo;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("all")
class DeviceParamsBuilder extends BaseParamsBuilder {

    Map<String, Object> buildDeviceParams(String uuid) {
        Map<String, Object> deviceMap = new HashMap<>();

        deviceMap.put("uuid", uuid);
        deviceMap.put("appId", DalvoMex.getAppId());
        deviceMap.put("national", DeviceInfo.getNational());

        String channel = MLInstallation.currentChannel();
        // TextUtils.isEmpty treats null and empty alike. Either throws channelNotSetUp, so no map
        // is returned without a channel and the fields after this point are not read.
        if (TextUtils.isEmpty(channel)) {
            throw MLExceptionHandler.channelNotSetUp();
        }
        deviceMap.put("channel", channel);
        deviceMap.put("os", DeviceInfo.getDeviceType());
        deviceMap.put("osVersion", DeviceInfo.getOSVersion());
        deviceMap.put("appUserId", MLInstallation.currentInstallationId());
        Context context = DalvoMex.getApplicationContext();
        deviceMap.put("deviceId", DeviceInfo.getDeviceId(context));
        deviceMap.put("deviceModel", DeviceInfo.getDeviceModel());
        deviceMap.put("network", DeviceInfo.getNetwork(context));
        deviceMap.put("carrier", DeviceInfo.getCarrier(context));
        deviceMap.put("appVersion", ManifestInfo.getAppVersion(context));
        deviceMap.put("language", DeviceInfo.getLanguage());
        deviceMap.put("resolution", DeviceInfo.getResolution(context));
        deviceMap.put("sdkVersion", DalvoMex.sdkVersion);
        return deviceMap;
    }
}
