/*
 * Tracks at most one game mission at a time in static state guarded by lock, and turns each change
 * into a JSON payload. beginMission creates the mission with status "0", a fresh missionSessionId
 * and a start time. pauseMission and resumeMission stop and restart its clock. endMission (status
 * "1") and endMissionWithReason (status "2", plus a reason) add the last running stretch,
 * serialize the mission and clear it. Calls that name a different missionId, or come when no
 * mission exists, only log and return null or do nothing.
 */
package com.dalvomex;

import android.content.Context;

import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.utils.JSONBuilder;
import com.dalvomex.utils.MLUtils;
import com.dalvomex.utils.ManifestInfo;

import org.json.JSONObject;

class GameMission extends TimedPayload {
    private static final String TAG = "ML[GameMissionDTO]";
    /**
     * The mission in progress, or null when none; every read and write happens inside synchronized
     * (lock), so calls from different threads see one state.
     */
    private static GameMission currentMission;
    private static final Object lock = new Object();
    private String missionSessionId;
    private String missionId;
    private String sessionId;
    /**
     * Total of the finished running stretches; startTimeMillis is 0 while paused, and
     * accumulateDuration treats that as a stopped clock.
     */
    private long durationMillis;
    private long startTimeMillis;
    private String status;
    private String type;
    private String reason;


    static JSONObject endMission(String missionId) {
        synchronized (lock) {
            JSONObject json = null;
            // Acts only when the given id matches the active mission; on a mismatch the active
            // mission is left untouched and null is returned.
            if (null == currentMission || !currentMission.missionId.equals(missionId)) {
                MLLog.e(TAG, "Unable to begin new mission because previous mission hasn't ended.");
            } else {
                currentMission.setStatus("1");
                // Adds the final stretch before serializing, so the payload's duration covers all
                // running time; when paused, nothing more is added.
                currentMission.accumulateDuration();
                // If toJson throws because no channel is set, the next line never runs and the
                // mission stays active.
                json = currentMission.toJson();
                // Clearing the mission only after it is serialized is what lets a later
                // beginMission succeed.
                currentMission = null;
            }

            return json;
        }
    }

    static JSONObject endMissionWithReason(String missionId, String reason) {
        synchronized (lock) {
            JSONObject json = null;
            if (null == currentMission || !currentMission.missionId.equals(missionId)) {
                MLLog.e(TAG, "Unable to begin new mission because previous mission hasn't ended.");
            } else {
                currentMission.setStatus("2");
                currentMission.accumulateDuration();
                // The reason is set before toJson so it appears in the payload; on the endMission
                // path it stays null.
                currentMission.setReason(reason);
                json = currentMission.toJson();
                currentMission = null;
            }

            return json;
        }
    }

    static JSONObject beginMission(String missionId, String type, String sessionId) {
        synchronized (lock) {
            JSONObject json = null;
            // A second begin while a mission is active returns null and keeps the old mission, so
            // callers must end one mission before starting the next.
            if (null != currentMission) {
                MLLog.e(TAG, "Unable to begin new mission because previous mission hasn't ended.");
            } else {
                GameMission mission = new GameMission();
                mission.setSessionId(sessionId);
                mission.setMissionSessionId(MLUtils.getUUID());
                mission.setType(type);
                mission.setStatus("0");
                mission.setMissionId(missionId);
                mission.markStartTime();
                // The mission is stored before toJson, so if toJson throws for a missing channel,
                // the mission is still recorded as active.
                currentMission = mission;
                // Nothing has been accumulated yet, so the begin payload carries a duration of 0.
                json = mission.toJson();
            }

            return json;
        }
    }

    /**
     * Pause adds the time since the last start to durationMillis and stops the clock; resume
     * starts it again at now.
     */
    static void pauseMission(String missionId) {
        synchronized (lock) {
            // A second pause adds nothing, because pauseTimer has already set startTimeMillis to
            // 0.
            if (null == currentMission || !currentMission.missionId.equals(missionId)) {
                MLLog.e(TAG, "Unable to begin new mission because previous mission hasn't ended.");
            } else {
                //如果missionId一致，则累加这一段的duration，停表到resume
                currentMission.pauseTimer();
            }
        }
    }

    static void resumeMission(String missionId) {
        synchronized (lock) {
            if (null == currentMission || !currentMission.missionId.equals(missionId)) {
                MLLog.e(TAG, "Unable to begin new mission because previous mission hasn't ended.");
            } else {
                // restartTimer overwrites the start time without checking for a pause, so resuming
                // a running mission restarts the current stretch at now.
                currentMission.restartTimer();
            }
        }
    }

    static String getCurrentMissionId() {
        synchronized (lock) {
            // Returns null when no mission is active.
            String currentMissionId = null;
            if (null != currentMission) {
                currentMissionId = currentMission.missionId;
            }
            return currentMissionId;
        }
    }

    @Override
    JSONObject toJson() {
        String channel = MLInstallation.currentChannel();
        if (channel == null) {
            // Every payload needs a channel; without one this throws before any JSON is built.
            throw MLExceptionHandler.channelNotSetUp();
        }
        Context context = DalvoMex.getApplicationContext();
        String userId = MLUser.currentUserId();
        return new JSONBuilder()
                .putAlways("uuid", MLUtils.getUUID())
                .putAlways("appId", DalvoMex.getAppId())
                .putAlways("channel", channel)
                .putAlways("sessionId", sessionId)
                .putAlways("missionSessionId", missionSessionId)
                .putAlways("type", type)
                .putAlways("status", status)
                .putAlways("appVersion", ManifestInfo.getAppVersion(context))
                .putAlways("installationId", MLInstallation.currentInstallationId())
                .putAlways("userId", userId)
                .putAlways("missionId", missionId)
                .putAlways("duration", toSeconds(durationMillis))
                .putAlways("reason", reason)
                .putAlways("timestamp", currentTimeSeconds())
                .build();
    }

    public void markStartTime() {
        startTimeMillis = System.currentTimeMillis();
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Example: begin at 1000 ms, pause at 11000 (duration 10000), resume at 21000, end at 26000
     * gives 10000 + 5000 = 15000 ms. While paused (start 0) nothing is added.
     */
    public void accumulateDuration() {
        if (startTimeMillis > 0) {
            durationMillis += System.currentTimeMillis() - startTimeMillis;
        }
    }

    public void setMissionSessionId(String missionSessionId) {
        this.missionSessionId = missionSessionId;
    }

    public void pauseTimer() {
        accumulateDuration();
        // A start time of 0 marks the mission as paused for accumulateDuration.
        startTimeMillis = 0;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void restartTimer() {
        startTimeMillis = System.currentTimeMillis();
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMissionId(String missionId) {
        this.missionId = missionId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
