package com.dalvomex;

/**
 * A user of the app as the server knows it.
 */
public class MLUser extends MLObject {

    private static MLUser currentUser;

    public MLUser() {
        super("_User");
    }

    /**
     * The signed-in user's id; null while nobody is signed in.
     */
    static String getCurrentUserId() {
        MLUser user = currentUser;
        return user == null ? null : user.getObjectId();
    }
}
