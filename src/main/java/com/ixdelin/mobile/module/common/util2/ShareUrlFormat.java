package com.ixdelin.mobile.module.common.util2;

/**
 * The default root of shared links: the server's share site for the app id (%s). A shop with its
 * own domain gets links on that domain instead (ShareHelper).
 */
public class ShareUrlFormat {

    public static final String format = "http://localhost:8089/share/%s/";
}
