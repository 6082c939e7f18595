package com.dalvomex.internal.push;

/**
 * A comet node's address ("host:port") and the highest message ids delivered from it, private and
 * public apart.
 */
public class CometNode {

    private final String host;
    private final int port;
    private long preMaxPrivateMsgId;
    private long preMaxPublicMsgId;

    public CometNode(String address) {
        int colon = address.lastIndexOf(':');
        host = address.substring(0, colon);
        port = Integer.parseInt(address.substring(colon + 1));
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /** True (and kept) when id is newer than every private id so far: the message is delivered. */
    public synchronized boolean setPreMaxPrivateMsgId(long id) {
        if (id > preMaxPrivateMsgId) {
            preMaxPrivateMsgId = id;
            return true;
        }
        return false;
    }

    /** The same for public messages. */
    public synchronized boolean setPreMaxPublicMsgId(long id) {
        if (id > preMaxPublicMsgId) {
            preMaxPublicMsgId = id;
            return true;
        }
        return false;
    }
}
