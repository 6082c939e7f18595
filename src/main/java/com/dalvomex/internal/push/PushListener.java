package com.dalvomex.internal.push;

import com.dalvomex.exception.MLException;

import java.util.List;

/**
 * What the push client tells its owner about the comet connection.
 */
public interface PushListener {

    void onOpen();

    void onClose();

    void onError(MLException e);

    void onReceiveHeartbeatPackage();

    /** Messages pulled over HTTP after fromId, in the server's order. */
    void onReceiveOfflineMessages(List<PushMessage> messages, long fromId);

    void onReceiveOnlineMessage(PushMessage message);

    void onReconnected();
}
