/*
 * Keeps a long-lived TCP connection to a comet push node. connect first asks the push server over
 * HTTP for a node address and retries on failure. openConnection then opens the socket, sends a
 * "sub" command and accepts only a "+h" reply, calls onOpen, pulls offline messages after the
 * given id, queues a heartbeat and restarts the heartbeat alarm, and finally starts a CometReader
 * thread for online messages. openConnection relies on cometNode, which only connect sets, so
 * connect must succeed once before sendHeartbeat can reconnect. Failures go to
 * PushListener.onError instead of propagating out of connect, sendHeartbeat or the reader thread.
 */
package com.dalvomex;

import android.content.Context;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLTimeoutException;
import com.dalvomex.internal.push.CometNode;
import com.dalvomex.internal.push.PushListener;
import com.dalvomex.internal.push.PushMessage;
import com.dalvomex.internal.push.PushResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the comet push server.
 */
class PushClient {
  private static final String TAG = "ML[PushClient]";

  private String serverUrl;
  private String key;
  private int subscriptionId;
  /**
   * Sent as the p parameter when requesting a comet node.
   */
  private int protocolVersion;
  private BufferedWriter writer;
  private PushListener listener;
  /**
   * Counts the node-request retries made by requestCometNode.
   */
  private int retryCount;
  /**
   * A single thread runs the heartbeat tasks one at a time, in the order they were queued.
   */
  private ExecutorService executor;
  /**
   * Guards the null check and the write on writer, so each heartbeat either sees no writer or
   * completes its write and flush.
   */
  private final Object lock;

  /**
   * The host IP address and port of comet server.
   */
  private String cometAddress;
  /**
   * Holds the node's host and port, and the highest public and private message ids accepted so
   * far.
   */
  private CometNode cometNode;
  private Socket socket;

  PushClient(String serverUrl, String key, int subscriptionId, PushListener listener) {
    this.serverUrl = serverUrl;
    this.key = key;
    this.subscriptionId = subscriptionId;
    this.protocolVersion = 2;
    this.listener = listener;
    executor = Executors.newSingleThreadExecutor();
    lock = new Object();
  }

  private String readLineFrom(Socket socket) {
    String line = null;
    try {
      // readLine returns null at end of stream. An IOException is reported and also yields null,
      // which subscribe turns into error code 65535.
      line = (new BufferedReader(new InputStreamReader(socket.getInputStream()))).readLine();
    } catch (IOException e) {
      listener.onError(new MLException(e));
    }

    return line;
  }

  /**
   * Sends a length-prefixed array command. For key "abc" and id 7, the bytes are
   * "*3\r\n$3\r\nsub\r\n$3\r\nabc\r\n$1\r\n7\r\n".
   */
  private void subscribe() throws Exception {
    String subscribeId = "" + subscriptionId;
    StringBuilder sb = new StringBuilder();
    sb.append("*3\r\n");
    sb.append("$3\r\n").append("sub").append("\r\n");
    sb.append('$').append(key.length()).append("\r\n").append(key).append("\r\n");
    sb.append('$').append(subscribeId.length()).append("\r\n").append(subscribeId).append("\r\n");
    MLLog.d(TAG, "Send cmd:\n" + sb.toString());
    if (!writeToSocket(socket, sb.toString())) {
      throw new MLException(65535, "Unable to make handshake.");
    }

    String line = readLineFrom(socket);
    MLLog.d(TAG, "Response of cmd is\n" + line);
    // "+h" is the only reply accepted as a successful subscription. Anything else, including null,
    // throws through throwHeartbeatError.
    if ("+h".equals(line)) {
      listener.onReceiveHeartbeatPackage();
    } else {
      throwHeartbeatError(line);
    }
  }

  private void pullOfflineMessages(long mid) throws MLException, JSONException {
    // mid is sent as m, and the same mid is passed to onReceiveOfflineMessages with the results.
    String endPoint = String.format("%s/msg/get?k=%s&m=%s", serverUrl, key, mid);
    MLRequest request = new MLRequest.Builder().url(endPoint).headers(MLHeaders.baseHeaders(false))
        .method(0).build();

    PushResponse rep = PushResponse.fromJSONObject(
        MLClient.newClient().execute(request).parseResponse(JSONObject.class)
    );

    if (!rep.isSuccess()) {
      throw new MLException(rep.getCode(), "Unable to get the offline messages.");
    } else {
      List<PushMessage> messages = rep.parseMessages();
      // An empty result calls no listener method; it is only logged.
      if (messages.size() > 0) {
        listener.onReceiveOfflineMessages(messages, mid);
      } else {
        MLLog.d(TAG, "4. Offline Message not found.");
      }
    }
  }

  /**
   * Always throws. null gives 65535, "-p" gives 65534, "-a" gives 65533, "-c" gives 65532, and any
   * other text gives 65535.
   */
  private void throwHeartbeatError(String errorMessage) throws MLException {
    if (errorMessage == null) {
      throw new MLException(65535, "Unable to get heartbeat package.");
    } else if ("-p".equals(errorMessage)) {
      throw new MLException(65534, "Unable to get heartbeat package.");
    } else if ("-a".equals(errorMessage)) {
      throw new MLException(65533, "Unable to get heartbeat package.");
    } else if ("-c".equals(errorMessage)) {
      throw new MLException(65532, "Unable to get heartbeat package.");
    } else {
      throw new MLException(65535, "Unable to get heartbeat package.");
    }
  }

  /**
   * A write failure is reported to the listener and returns false; subscribe turns that false into
   * an exception.
   */
  private boolean writeToSocket(Socket socket, String content) {
    try {
      socket.getOutputStream().write(content.getBytes());
      return true;
    } catch (IOException e) {
      listener.onError(new MLException(e));
    }
    return false;
  }

  /**
   * An MLException retries by recursion while retryCount is below 4. Starting from 0, that means
   * up to five attempts. After that, a later retry is scheduled through
   * MLHeartBeatReceiver.requestComet and null is returned. JSON errors are reported without any
   * retry.
   */
  private String requestCometNode(final Context context) {
    try {
      String endPoint = String.format("%s/server/get?k=%s&p=%s", serverUrl, key, protocolVersion);
      MLRequest request = new MLRequest.Builder().url(endPoint).
          headers(MLHeaders.baseHeaders(false)).method(0).build();

      PushResponse response = PushResponse.fromJSONObject(
          MLClient.newClient().execute(request).parseResponse(JSONObject.class)
      );
      if (!response.isSuccess()) {
        throw new MLException(response.getCode(), "Unable to get a comet node address.");
      }
      MLLog.d(TAG, "1. Get a comet node address.");
      // A successful request cancels any retry scheduled earlier.
      MLHeartBeatReceiver.cancelRequestComet(context);
      // Only the first entry of the "server" array is used.
      return response.getData().getJSONArray("server").getString(0);
    } catch (MLException e) {
      listener.onError(e);
      if (retryCount < 4) {
        retryCount++;
        return requestCometNode(context);
      } else {
        MLHeartBeatReceiver.requestComet(context);
      }
    } catch (JSONException e) {
      listener.onError(new MLException(e));
    }
    return null;
  }

  /**
   * start send heartbeat
   */
  public void sendHeartbeat(final Context context) {
    // The write runs on the executor, so the caller is not blocked by socket I/O.
    executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          synchronized (lock) {
            // already disconnected
            if (null == writer) {
              return;
            }

            // The heartbeat is a single 'h'. flush is needed because BufferedWriter would
            // otherwise hold the byte.
            writer.write('h');
            writer.flush();
          }
          MLLog.d(TAG, "5. Finish send heart beat.");
        } catch (IOException e) {
          listener.onError(new MLException(e));

          // On a failed write, the client reconnects to the same cometNode from the last message
          // id known to LpnsPushJob. openConnection replaces the socket.
          long messageId = LpnsPushJob.getLastMessageId();

          MLLog.d(TAG, "Try to reconnect with message id is " + messageId);

          try {
            openConnection(context, messageId);
          } catch (Exception ee) {
            listener.onError(new MLException(ee));
          }
        }
      }
    });
  }

  public void connect(Context context, long messageId) {
    try {
      // receive comet node from ml server.
      cometAddress = requestCometNode(context);
      // null means every attempt failed and the error was already reported, so no socket is
      // opened.
      if (cometAddress != null) {
        cometNode = new CometNode(cometAddress);
        // Seeds the node's private id with messageId; CometReader later passes each private
        // message id through the same setter.
        cometNode.setPreMaxPrivateMsgId(messageId);
        openConnection(context, messageId);
      }
    } catch (MLException e) {
      listener.onError(e);
    } catch (SocketTimeoutException e) {
      // A connect or read timeout is reported as MLTimeoutException rather than a wrapped
      // exception.
      listener.onError(new MLTimeoutException());
    } catch (Exception e) {
      listener.onError(new MLException(e));
    }
  }

  public void openConnection(Context context, long messageId) throws Exception {
    // A previously open socket is closed first, so each call leaves just one live socket in the
    // field.
    if (socket != null && !socket.isClosed()) {
      socket.close();
      socket = null;
    }

    // connect to comet node
    socket = new Socket();
    socket.setKeepAlive(true);
    socket.setTcpNoDelay(true);
    // A timeout of 0 makes reads block without limit, which the reader thread's loop relies on.
    socket.setSoTimeout(0);
    socket.connect(new InetSocketAddress(cometNode.getHost(), cometNode.getPort()));

    writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
    MLLog.d(TAG, "2. Connect to comet node: " + cometAddress);
    // subscribe message channel to comet node.
    subscribe();
    MLLog.d(TAG, "3. Finish initialize heartbeat.");

    // a callback of client for receiving push message.
    listener.onOpen();

    // Offline messages are fetched after onOpen and before the reader thread starts.
    pullOfflineMessages(messageId);
    sendHeartbeat(context);
    MLHeartBeatReceiver.restartHeartbeat(context);

    // start receive push message.
    new CometReader(socket).start();
  }

  /**
   * Reads push messages and error replies from the comet node socket.
   */
  private class CometReader extends Thread {

    /**
     * The reader keeps its own socket reference, so a later openConnection does not redirect an
     * existing reader to the new socket.
     */
    private Socket socket;

    public CometReader(Socket socket) {
      this.socket = socket;
    }

    @Override
    public void run() {
      try {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        String data;
        // The loop, and the thread, end when readLine returns null at end of stream.
        while ((data = reader.readLine()) != null) {
          MLLog.d(TAG, "6. Read line " + data);
          // A "$" line is a length header; the JSON payload is on the line that follows it.
          if (data.startsWith("$")) {
            data = reader.readLine();

            PushMessage message = PushMessage.fromJSONObject(new JSONObject(data));

            // deliver the message only if the node accepts its id for its kind.
            if (message.isPublic()) {
              // Public and private ids are tracked separately. The listener gets a message only
              // when the node's setter returns true for its id.
              if (cometNode.setPreMaxPublicMsgId(message.getMessageId())) {
                listener.onReceiveOnlineMessage(message);
              }
            } else {
              if (cometNode.setPreMaxPrivateMsgId(message.getMessageId())) {
                listener.onReceiveOnlineMessage(message);
              }
            }
          } else if (data.startsWith("-")) {
            // An error line throws; the catch below wraps and reports it, and the thread stops
            // reading. Lines starting with any other character are skipped.
            throwHeartbeatError(data);
          }
        }
      } catch (Exception e) {
        listener.onError(new MLException(e));
      }
    }
  }
}
