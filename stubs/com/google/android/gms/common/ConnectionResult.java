/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult
 * (play-services-basement, not served here): only the result codes PushRouter and
 * GooglePlayServicesUtil use.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
}
