package com.dalvomex;

import com.dalvomex.exception.MLExceptionHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the app (server class _User). Signing up or logging in makes the user the current one,
 * holding the session token the server gave. An anonymous user is one logged in by the
 * "anonymous" entry of its auth data; giving it a user name makes it an ordinary user.
 */
public class MLUser extends MLObject {

    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_AUTH_DATA = "authData";
    private static final String KEY_SESSION_TOKEN = "sessionToken";
    private static final String KEY_PHONE_VERIFIED = "mobilePhoneVerified";
    private static final String AUTH_ANONYMOUS = "anonymous";

    static MLUser currentUser;

    private String sessionToken;

    public MLUser() {
        super("_User");
    }

    /** The user logged in last; null before any log-in or sign-up. */
    public static MLUser getCurrentUser() {
        return currentUser;
    }

    /** Logs in by user name (or phone) and password on the SDK's request thread. */
    public static void logInInBackground(String userName, String password, LogInCallback callback) {
        MLUser user = new MLUser();
        user.setUserName(userName);
        user.setPassword(password);
        DalvoMex.runInBackground(UserRequests.logInRequest(user, callback));
    }

    /** Signs this user up with its user name and password on the SDK's request thread. */
    public void signUpInBackground(SignUpCallback callback) {
        DalvoMex.runInBackground(UserRequests.signUpRequest(this, callback));
    }

    /** Logs in by the auth data of a provider ("weixin", "anonymous", ...); a new one signs up. */
    public static void logInWithAuthDataInBackground(String provider, JSONObject authData,
                                                     LogInCallback callback) {
        MLUser user = new MLUser();
        user.putAuthData(provider, authData);
        DalvoMex.runInBackground(UserRequests.logInRequest(user, callback));
    }

    /** Logs in as the user a session token belongs to. */
    public static void becomeInBackground(String sessionToken, LogInCallback callback) {
        DalvoMex.runInBackground(UserRequests.logInWithSessionTokenRequest(sessionToken, callback));
    }

    /** Saves this logged-in user's changes. */
    @Override
    public void saveInBackground(SaveCallback callback) {
        DalvoMex.runInBackground(UserRequests.saveUserRequest(this, callback));
    }

    /** Deletes this logged-in user. */
    @Override
    public void deleteInBackground(DeleteCallback callback) {
        DalvoMex.runInBackground(UserRequests.deleteUserRequest(this, callback));
    }

    /** Sends the password set with setPassword as this user's new one. */
    public void changePasswordInBackground(ChangePasswordCallback callback) {
        DalvoMex.runInBackground(UserRequests.changePasswordRequest(this, callback));
    }

    public static void requestEmailVerifyInBackground(String email, RequestEmailVerifyCallback callback) {
        DalvoMex.runInBackground(UserRequests.requestEmailVerifyRequest(email, callback));
    }

    public static void requestPasswordResetInBackground(String email, RequestPasswordResetCallback callback) {
        DalvoMex.runInBackground(UserRequests.requestPasswordResetRequest(email, callback));
    }

    /** Done without an error while no user has the name. */
    public static void validateUsernameInBackground(String userName, ValidateUsernameCallback callback) {
        DalvoMex.runInBackground(UserRequests.validateUsernameRequest(userName, callback));
    }

    public static void checkPasswordInBackground(String userName, String password,
                                                 CheckPasswordCallback callback) {
        DalvoMex.runInBackground(UserRequests.checkPasswordRequest(userName, password, callback));
    }

    // The SMS flows: the server sends a code to the phone, the app sends it back.

    public static void requestSmsCodeInBackground(String phone, RequestSmsCodeCallback callback) {
        DalvoMex.runInBackground(SmsApi.requestSmsCode(phone, callback));
    }

    public static void verifySmsCodeInBackground(String phone, String code, VerifySmsCodeCallback callback) {
        DalvoMex.runInBackground(SmsApi.verifySmsCode(phone, code, callback));
    }

    public static void requestLoginSmsCodeInBackground(String phone, RequestSmsCodeCallback callback) {
        DalvoMex.runInBackground(SmsApi.requestLoginSmsCode(phone, callback));
    }

    public static void logInByMobilePhoneInBackground(String phone, String code, LogInCallback callback) {
        DalvoMex.runInBackground(SmsApi.loginByMobilePhone(phone, code, callback));
    }

    public static void requestMobilePhoneVerifyInBackground(String phone,
                                                            RequestPhoneVerifyCallback callback) {
        DalvoMex.runInBackground(SmsApi.requestPhoneVerify(phone, callback));
    }

    /** A verified phone of the current user is marked so on it too. */
    public static void verifyMobilePhoneInBackground(String phone, String code, VerifyPhoneCallback callback) {
        DalvoMex.runInBackground(SmsApi.verifyMobilePhone(phone, code, callback));
    }

    public static void requestPasswordResetBySmsCodeInBackground(String phone,
                                                                 RequestPasswordResetCallback callback) {
        DalvoMex.runInBackground(SmsApi.requestPasswordResetBySmsCode(phone, callback));
    }

    public static void resetPasswordBySmsCodeInBackground(String phone, String code, String password,
                                                          ResetPasswordCallback callback) {
        DalvoMex.runInBackground(SmsApi.resetPasswordBySmsCode(phone, code, password, callback));
    }

    static String currentUserId() {
        MLUser user = currentUser;
        return user == null ? null : user.getObjectId();
    }

    public String getUserName() {
        return (String) get(KEY_USERNAME);
    }

    /** A user name ends the anonymity: the anonymous auth data is dropped with the next save. */
    public void setUserName(String userName) {
        synchronized (mutex) {
            if (getAnonymousData() != null) {
                putAuthData(AUTH_ANONYMOUS, null);
            }
            put(KEY_USERNAME, userName);
        }
    }

    public String getPassword() {
        return (String) get(KEY_PASSWORD);
    }

    public void setPassword(String password) {
        put(KEY_PASSWORD, password);
    }

    public String getSessionToken() {
        return sessionToken;
    }

    void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /** Logged in: the server gave this user a session token. */
    public boolean isAuthenticated() {
        return sessionToken != null;
    }

    /** The auth data by provider ("anonymous", ...); empty for a user logging in by password. */
    Map<String, Object> getAuthData() {
        Map<String, Object> authData = new HashMap<>();
        Object value = get(KEY_AUTH_DATA);
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String provider = keys.next();
                authData.put(provider, json.opt(provider));
            }
        }
        return authData;
    }

    /** The anonymous entry of the auth data, or null for a user that is not anonymous. */
    JSONObject getAnonymousData() {
        Object value = get(KEY_AUTH_DATA);
        return value instanceof JSONObject ? ((JSONObject) value).optJSONObject(AUTH_ANONYMOUS) : null;
    }

    void restoreAnonymousData(JSONObject anonymousData) {
        if (anonymousData != null) {
            putAuthData(AUTH_ANONYMOUS, anonymousData);
        }
    }

    /** Changes to the auth data go in as a new whole value; null removes the provider. */
    private void putAuthData(String provider, JSONObject data) {
        Object value = get(KEY_AUTH_DATA);
        JSONObject authData = new JSONObject();
        try {
            if (value instanceof JSONObject) {
                JSONObject old = (JSONObject) value;
                for (Iterator<String> keys = old.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    authData.put(key, old.opt(key));
                }
            }
            authData.remove(provider);
            if (data != null) {
                authData.put(provider, data);
            }
        } catch (JSONException e) {
            throw MLExceptionHandler.encodeJsonError(KEY_AUTH_DATA, e);
        }
        put(KEY_AUTH_DATA, authData);
    }

    /**
     * Changes queued behind a running save stay there: a finished request folds its own set back
     * or drops it, so outside a request all changes are in the current set already.
     */
    void syncPendingChanges() {
    }

    /** Takes the other user's unsaved changes on top of this one's. */
    void copyChangesFrom(MLUser other) {
        synchronized (mutex) {
            Map<String, FieldOp> operations = currentOperations();
            for (Map.Entry<String, FieldOp> entry : other.currentOperations().entrySet()) {
                FieldOp previous = operations.get(entry.getKey());
                operations.put(entry.getKey(),
                        previous == null ? entry.getValue() : entry.getValue().merge(previous));
            }
        }
    }

    void clearPendingChanges() {
        synchronized (mutex) {
            currentOperations().clear();
        }
    }

    /** Drops the unsaved change of key. */
    void revert(String key) {
        synchronized (mutex) {
            currentOperations().remove(key);
        }
    }

    /** Takes the other user's id, values and session. */
    void mergeFrom(MLUser other) {
        JSONObject json = new JSONObject();
        try {
            json.put("objectId", other.getObjectId());
            for (String key : other.keySet()) {
                json.put(key, other.get(key));
            }
        } catch (JSONException e) {
            throw MLExceptionHandler.encodeJsonError("user", e);
        }
        mergeFromServer(json);
        sessionToken = other.getSessionToken();
    }

    /** Nothing keeps or watches users beyond the current-user reference. */
    void notifyChanged() {
    }

    /**
     * A reply that logs the user in (log-in, sign-up): the changes sent become its values, the
     * reply's id and session are taken, and the user becomes the current one. operations may be
     * null when nothing was sent.
     */
    MLUser applyLoginResult(JSONObject response, Map<String, FieldOp> operations) {
        synchronized (mutex) {
            if (operations == null) {
                mergeFromServer(response);
            } else {
                onSaveSuccess(response, operations);
                operations.clear();
            }
        }
        currentUser = this;
        return this;
    }

    /** The phone was verified on the server; the user takes that as a server value. */
    void setVerified(boolean verified) {
        try {
            mergeFromServer(new JSONObject().put(KEY_PHONE_VERIFIED, verified));
        } catch (JSONException e) {
            throw MLExceptionHandler.encodeJsonError(KEY_PHONE_VERIFIED, e);
        }
    }

    /** The session token of a reply is kept apart from the user's values. */
    @Override
    void mergeFromServer(JSONObject json) {
        synchronized (mutex) {
            if (json.has(KEY_SESSION_TOKEN)) {
                sessionToken = (String) json.remove(KEY_SESSION_TOKEN);
            }
            super.mergeFromServer(json);
        }
    }
}
