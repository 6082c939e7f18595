package com.dalvomex;

import android.content.Context;

import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.utils.JSONBuilder;
import com.dalvomex.utils.MLUtils;
import com.dalvomex.utils.ManifestInfo;

import org.json.JSONObject;

/**
 * One virtual currency record; each factory builds it and returns its JSON at once, and the
 * instance is not kept.
 */
class VirtualCurrencyEvent extends TimedPayload {
    private String sessionId;
    private String itemId;
    private String type;
    private int number;
    private long virtualCurrencyAmount;
    private String operateType;
    private String reason;
    private String mission;

    static JSONObject createWithAmount(String itemId, String type,
                                       int number,
                                       long virtualCurrencyAmount,
                                       String sessionId,
                                       String mission) {
        VirtualCurrencyEvent event = new VirtualCurrencyEvent();
        event.sessionId = sessionId;
        event.itemId = itemId;
        event.type = type;
        event.number = number;
        event.virtualCurrencyAmount = virtualCurrencyAmount;
        // operateType tells the three factories apart: "0" with amount, "1" without, "2" with
        // reason.
        event.operateType = "0";
        event.mission = mission;
        return event.toJson();
    }

    /**
     * 创建不带虚拟货币数量的记录
     */
    static JSONObject createWithoutAmount(String itemId, String type,
                                          int number,
                                          String sessionId,
                                          String mission) {
        VirtualCurrencyEvent event = new VirtualCurrencyEvent();
        event.sessionId = sessionId;
        event.itemId = itemId;
        event.type = type;
        event.number = number;
        // virtualCurrencyAmount stays 0 here and is still sent, since every field is written with
        // putAlways.
        event.operateType = "1";
        event.mission = mission;
        return event.toJson();
    }

    static JSONObject createWithReason(String itemId, String type,
                                       int number,
                                       String reason,
                                       String sessionId,
                                       String mission) {
        VirtualCurrencyEvent event = new VirtualCurrencyEvent();
        event.sessionId = sessionId;
        event.itemId = itemId;
        event.type = type;
        event.number = number;
        event.operateType = "2";
        event.mission = mission;
        event.reason = reason;
        return event.toJson();
    }

    @Override
    JSONObject toJson() {
        // A missing channel throws before any field is read.
        String channel = MLInstallation.getCurrentChannel();
        if (channel == null) {
            throw MLExceptionHandler.channelNotSetUp();
        }

        Context context = DalvoMex.getApplicationContext();
        String userId = MLUser.getCurrentUserId();
        // A new uuid and timestamp are taken on every call, so calling toJson twice gives two
        // distinct records.
        return new JSONBuilder()
                .putAlways("uuid", MLUtils.getUUID())
                .putAlways("sessionId", sessionId)
                .putAlways("appId", DalvoMex.getAppId())
                .putAlways("channel", channel)
                .putAlways("appVersion", ManifestInfo.getAppVersion(context))
                .putAlways("installationId", MLInstallation.getCurrentInstallationId())
                .putAlways("userId", userId)
                .putAlways("itemId", itemId)
                .putAlways("type", type)
                .putAlways("number", number)
                .putAlways("virtualCurrencyAmount", virtualCurrencyAmount)
                .putAlways("operateType", operateType)
                .putAlways("reason", reason)
                .putAlways("mission", mission)
                .putAlways("timestamp", currentTimeSeconds())
                .build();
    }
}
