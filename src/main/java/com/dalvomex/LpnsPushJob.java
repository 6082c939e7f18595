/*
 * Keeps a push socket open for this installation and relays its messages as broadcasts. The
 * constructor derives the topic from the MD5 of appId plus installationId and builds a PushClient
 * for baseUrl/gopush. onStartCommand sends restart and reconnect actions to start(), which
 * connects on a new thread. Heartbeat actions go to sendHeartbeat. Each received message is
 * broadcast to the configured receiver, and message ids are saved in preferences, so a later
 * connect resumes one past the highest stored id.
 */
package com.dalvomex;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dalvomex.exception.MLException;
import com.dalvomex.internal.push.PushListener;
import com.dalvomex.internal.push.PushMessage;
import com.dalvomex.utils.MLUtils;
import com.dalvomex.utils.ManifestInfo;
import com.dalvomex.utils.Md5;
import com.dalvomex.utils.PreferencesUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class LpnsPushJob extends BaseIntentService implements PushListener, Runnable {

    private static final String TAG = "ML[LPNSPushJob]";
    private static final String PRE_MAX_PRIVATE_MSG_ID = "preMaxPrivateMsgId";
    private static final String RESTART_SERVICE = "restartService";

    private PushClient socketClient;
    private static final Object lock = new Object();
    private long lastMessageId;
    /**
     * Static and shared: the default is 300000 ms (5 minutes), and each constructor replaces it
     * when the manifest gives a positive value.
     */
    static long heartBeatIntervalMs = 5 * 60 * 1000;

    LpnsPushJob(Context context) {
        super(context);
        String topic = Md5.encode(DalvoMex.getAppId() + MLInstallation.currentInstallationId());
        long confHeartBeat = ManifestInfo.getPushHeartBeat(context);
        if (confHeartBeat > 0) {
            heartBeatIntervalMs = confHeartBeat;
        }
        String endPointUrl = String.format("%s/%s", DalvoMex.baseUrl, "gopush");
        socketClient = new PushClient(endPointUrl, topic, 1800,
                this);
    }

    /**
     * 发送推送消息广播
     */
    private void broadcastMessage(PushMessage dataMessage) {
        Intent broadcastIntent = new Intent("com.dalvomex.push.intent.RECEIVE");
        JSONObject jsonMsg = null;
        try {
            jsonMsg = new JSONObject(dataMessage.getMessage());
        } catch (JSONException e) {
            // An unparsable message is still broadcast, with an empty bundle.
            jsonMsg = new JSONObject();
            MLLog.e(TAG, "Unable to parse message as JSON.\n" + dataMessage.getMessage());
        }
        broadcastIntent.putExtras(MLUtils.toBundle(jsonMsg));
        // The explicit component limits delivery to the receiver class named by
        // DalvoMex.receiverClassName in this app's package.
        broadcastIntent.setComponent(new ComponentName(DalvoMex.getApplicationContext().getPackageName(), DalvoMex.receiverClassName));
        appContext.sendBroadcast(broadcastIntent);
    }

    public static long getLastMessageId() {
        synchronized (lock) {
            long lastMessageId = 0;
            long preMaxPrivateMsgId = PreferencesUtils.getLong(DalvoMex.getApplicationContext(),
                    DalvoMex.getPreferencesName(),
                    PRE_MAX_PRIVATE_MSG_ID,
                    0);
            // Example: a stored id of 41 returns 42, while a stored 0 (never saved) returns 0.
            if (lastMessageId != preMaxPrivateMsgId) {
                lastMessageId = preMaxPrivateMsgId + 1;
            }
            return lastMessageId;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret = Service.START_STICKY;
        // A null intent gives a null action, which matches no branch, so nothing is started.
        String action = intent == null ? null : intent.getAction();

        if (RESTART_SERVICE.equals(action) ||
                MLHeartBeatReceiver.RECONNECT.equals(action)) {
            start();
        } else if (MLHeartBeatReceiver.HEARTBEAT.equals(action)) {
            sendHeartbeat();
        }

        return ret;
    }

    @Override
    public void start() {
        // Kept for the comparison in saveLastMessageId; run() reads the stored id again when it
        // connects.
        lastMessageId = getLastMessageId();
        new Thread(this).start();
    }

    public void saveLastMessageId(long messageId) {
        synchronized (lock) {
            // Compared with the id read at the last start(), not with the last saved one.
            if (messageId > lastMessageId) {
                PreferencesUtils.putLong(DalvoMex.getApplicationContext(),
                        DalvoMex.getPreferencesName(),
                        PRE_MAX_PRIVATE_MSG_ID,
                        messageId);
            }
        }
    }


    public void sendHeartbeat() {
        if (socketClient != null) {
            socketClient.sendHeartbeat(appContext);
        }
    }

    @Override
    public void stop() {
        MLLog.d(TAG, "onDestroy()");
        super.stop();
    }

    @Override
    public void onClose() {
        MLLog.d(TAG, "Push Service is closed.");
    }

    @Override
    public void onError(MLException e) {
        MLLog.e(TAG, "Receive error: " + e.getCode() + " : " + e.getMessage());
        e.printStackTrace();
    }

    @Override
    public void onOpen() {
        MLLog.d(TAG, "Socket is opened.");
    }

    @Override
    public void onReceiveHeartbeatPackage() {
        MLLog.d(TAG, "Receive heartbeat package.");
    }

    @Override
    public void onReceiveOfflineMessages(List<PushMessage> messageList, long finalId) {
        long newLastId = 0;
        for (PushMessage msg : messageList) {
            // Only ids above finalId are broadcast. newLastId ends as the last such id in list
            // order. Example: finalId 10 and ids 9, 11, 12 broadcast 11 and 12 and save 12.
            if (msg.getMessageId() > finalId) {
                MLLog.d(TAG,
                        "Receive offline message." + msg + "-" + Thread.currentThread().getName());
                newLastId = msg.getMessageId();
                broadcastMessage(msg);
            }
        }
        // When no message passes the filter, nothing is saved.
        if (0 != newLastId) {
            saveLastMessageId(newLastId);
        }
    }

    @Override
    public void onReceiveOnlineMessage(PushMessage dataMessage) {
        MLLog.d(TAG,
                "Receive online message." + dataMessage + "-" + Thread.currentThread().getName());
        // The id is saved before the broadcast, so a failure while broadcasting still advances the
        // stored id.
        saveLastMessageId(dataMessage.getMessageId());
        broadcastMessage(dataMessage);
    }

    @Override
    public void onReconnected() {
        MLLog.d(TAG, "Reconnect socket.");
    }

    @Override
    public void run() {
        socketClient.connect(appContext, getLastMessageId());
    }
}
