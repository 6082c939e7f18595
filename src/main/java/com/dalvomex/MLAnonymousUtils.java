package com.dalvomex;

/**
 * Anonymous users: logged in by an "anonymous" auth-data entry instead of a name and password.
 */
public final class MLAnonymousUtils {

    private MLAnonymousUtils() {
    }

    public static boolean isLinked(MLUser user) {
        return user.getAnonymousData() != null;
    }
}
