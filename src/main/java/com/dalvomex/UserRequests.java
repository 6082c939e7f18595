/*
 * Builds the request tasks for user accounts: change password, delete, save, sign up, log in by
 * credentials or session token, email verification, password reset, and username or password
 * checks. Each method validates its input and throws before any request exists. It builds the URL
 * from DalvoMex.baseUrl and returns a RequestTask that pairs the MLRequest with a response task.
 * Nothing is sent here. Sign up takes different paths depending on whether the user is already
 * saved and whether the current user is anonymous.
 */
package com.dalvomex;

import android.text.TextUtils;

import com.dalvomex.exception.MLException;
import com.dalvomex.exception.MLExceptionHandler;
import com.dalvomex.utils.JSONBuilder;
import com.dalvomex.utils.Validator;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserRequests {

    //region Change Password
    public static RequestTask changePasswordRequest(MLUser user, ChangePasswordCallback callback) {
        // The user must already have an objectId, since it forms the URL
        // /classes/<className>/<objectId>; the body carries only the password.
        Validator.assertNotNull(user, "user");
        if (TextUtils.isEmpty(user.getObjectId())) {
            throw MLExceptionHandler.missingObjectId();
        }
        String url = String.format("%s/classes/%s/%s", DalvoMex.baseUrl, user.getClassName(), user.getObjectId());
        JSONObject params = new JSONBuilder()
                .putAlways("password", user.getPassword()).build();

        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(2)
                .body(MLRequest.Body.from(params))
                .headers(MLHeaders.requestHeaders(true))
                .build();
        return new RequestTask(request, new VoidResponseTask(callback));
    }
    //endregion

    //region Delete MLUser
    public static RequestTask deleteUserRequest(final MLUser user, final DeleteCallback callback) {
        // Deletion needs both an objectId and an authenticated user; the request is authorized
        // with that user's own session token.
        Validator.assertNotNull(user, "user");
        if (TextUtils.isEmpty(user.getObjectId())) {
            throw MLExceptionHandler.missingObjectId();
        }
        if (!user.isAuthenticated()) {
            throw MLExceptionHandler.notAuthenticated();
        }
        // prepareDelete runs while the task is built, before the request is sent.
        user.prepareDelete();

        String url = String.format("%s/users/%s", DalvoMex.baseUrl, user.getObjectId());
        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(3)
                .headers(MLHeaders.sessionHeaders(user.getSessionToken()))
                .build();

        // The anonymous subclass adds a check after the normal validation. A response whose
        // "number" is 0, or is non-numeric because optInt then gives 0, fails with deleteFailed. A
        // response without "number" passes. ObjectDeleteTask marks the user deleted when it
        // handles the response.
        return new RequestTask(request, new ObjectDeleteTask(user, callback)) {
            @Override
            public JSONObject validate(JSONObject result) throws MLException {
                JSONObject validated = super.validate(result);
                if (result.has("number")) {
                    int number = result.optInt("number");
                    if (number == 0) {
                        throw MLExceptionHandler.deleteFailed();
                    }
                }
                return validated;
            }
        };
    }
    //endregion


    //region Save MLUser

    public static RequestTask saveUserRequest(MLUser user, final SaveCallback callback) {
        // Saving requires an authenticated user. An existing user is saved under users/<objectId>
        // and a new one under users, both with the user's session token.
        Validator.assertNotNull(user, "user");
        if (!user.isAuthenticated()) {
            throw MLExceptionHandler.notAuthenticated();
        }

        if (user.getObjectId() != null) {
            String action = "users/" + user.getObjectId();
            return ObjectRequests.saveRequest(action,
                    user.getSessionToken(), user, callback);
        }
        return ObjectRequests.saveRequest("users", user.getSessionToken(), user, callback);
    }
    //endregion

    //region SignUp

    public static <T extends MLUser> RequestTask signUpRequest(final T user, final SignUpCallback doneCallback) {
        // Username and password are required on every path, even when an existing user is only
        // saved.
        Validator.assertNotNull(user, "User");
        Validator.assertNotNull(user.getUserName(), "Username");
        Validator.assertNotNull(user.getPassword(), "Password");
        // The checks on the user's state run under user.mutex. The fresh sign-up path below runs
        // after the lock is released.
        synchronized (user.mutex) {
            // A user with an objectId is saved instead of created, but only when getAnonymousData
            // is null or JSONObject.NULL; otherwise the sign-up is rejected.
            if (user.getObjectId() != null) {
                if (!JSONObject.NULL.equals(user.getAnonymousData())) {
                    throw new IllegalArgumentException(
                            "Cannot sign up a user that has already signed up.");
                }
                // The wrapper turns the save result into a sign-up callback with a null result and
                // the same error.
                return saveUserRequest(user, new SaveCallback() {
                    @Override
                    public void done(MLException e) {
                        if (doneCallback != null) {
                            doneCallback.internalDone(null, e);
                        }
                    }
                });
            }
            // More than one queued operation set is rejected with the same message.
            if (user.operationSetQueue.size() > 1) {
                throw new IllegalArgumentException(
                        "Cannot sign up a user that has already signed up.");
            }

            // If the current user is linked to anonymous login, the new credentials and changes
            // are moved onto that current user, and it is saved instead of a new user being
            // created.
            final MLUser current = MLUser.getCurrentUser();
            if (current != null && MLAnonymousUtils.isLinked(current)) {
                if (current == user) {
                    throw new IllegalArgumentException("Attempt to merge currentUser with itself.");
                }
                user.syncPendingChanges();

                current.syncPendingChanges();
                // Anonymous data, username and password are captured before the copy so a failed
                // save can put them back.
                final JSONObject oldAnonymousData = current.getAnonymousData();
                final String oldUsername = current.getUserName();
                final String oldPassword = current.getPassword();
                current.copyChangesFrom(user);

                current.setUserName(user.getUserName());
                current.setPassword(user.getPassword());
                // The pending changes now live on current, so they are cleared from user.
                user.clearPendingChanges();
                return saveUserRequest(current, new SaveCallback() {
                    @Override
                    public void done(MLException e) {
                        if (e != null) {
                            // Roll back client-side changes to the current user
                            synchronized (current.mutex) {
                                // Old credentials are restored only if they were non-null, so a
                                // null old username leaves the new one in place.
                                if (oldUsername != null) {
                                    current.setUserName(oldUsername);
                                }
                                if (oldPassword != null) {
                                    current.setPassword(oldPassword);
                                }
                                current.restoreAnonymousData(oldAnonymousData);
                            }
                        } else {
                            // On success, user drops its local password change, takes the saved
                            // state from current, and then notifyChanged runs.
                            user.revert("password");
                            user.mergeFrom(current);
                            user.notifyChanged();
                        }
                        if (doneCallback != null) {
                            doneCallback.internalDone(null, e);
                        }
                    }
                });
            }
        }

        String url = String.format("%s/users", DalvoMex.baseUrl);
        // The same operations map is encoded into the body and handed to UserSaveTask along with
        // the user.
        Map<String, FieldOp> operations = user.currentOperations();
        JSONObject params = user.encodeOperations(operations, SavedPointerEncoder.getSavedInstance());
        JSONArray installationIds = new JSONArray();
        // installationIds is a one-element array holding the current installation id; it is added
        // to the encoded fields together with the password.
        installationIds.put(MLInstallation.currentInstallationId());

        try {
            params.put("password", user.getPassword());
        } catch (JSONException e) {
            // An encoding failure is rethrown through encodeJsonError, naming the field.
            throw MLExceptionHandler.encodeJsonError("password", e);
        }

        try {
            params.put("installationIds", installationIds);
        } catch (JSONException e) {
            throw MLExceptionHandler.encodeJsonError("installationIds", e);
        }

        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(1)
                .body(MLRequest.Body.from(params))
                .headers(MLHeaders.requestHeaders(false))
                .build();

        return new RequestTask(request, new UserSaveTask(user, operations, doneCallback));
    }

    //endregion

    public static <T extends MLUser> RequestTask logInRequest(final T user, final LogInCallback callback) {
        Validator.assertNotNull(user, "User");
        // With auth data the username and password are optional, and the request goes to /users
        // instead of /login.
        if (user.getAuthData().isEmpty()) {
            Validator.assertNotNull(user.getUserName(), "Username");
            Validator.assertNotNull(user.getPassword(), "Password");
        }
        String relativeUrl;
        if (user.getAuthData().isEmpty()) {
            // The user name and password go in the POST body with the installation ids.
            relativeUrl = "login";
        } else {
            relativeUrl = "users";
        }
        String url = String.format("%s/%s", DalvoMex.baseUrl, relativeUrl);

        // The user's pending operations are encoded into the body and also given to
        // LogInCallbackWrapper with the user.
        Map<String, FieldOp> operations = user.currentOperations();
        JSONObject params = user.encodeOperations(operations, SavedPointerEncoder.getSavedInstance());
        JSONArray installationIds = new JSONArray();
        installationIds.put(MLInstallation.currentInstallationId());
        try {
            params.put("installationIds", installationIds);
        } catch (JSONException e) {
            throw MLExceptionHandler.encodeJsonError("installationIds", e);
        }
        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(1)
                .headers(MLHeaders.requestHeaders(false))
                .body(MLRequest.Body.from(params))
                .build();

        return new RequestTask(request, new LogInCallbackWrapper(user, operations, callback));
    }

    public static <T extends MLUser> RequestTask logInWithSessionTokenRequest(final String sessionToken, LogInCallback callback) {
        // A null or empty token fails before any request is built.
        if (TextUtils.isEmpty(sessionToken)) {
            throw MLExceptionHandler.notAuthenticated();
        }

        String url = String.format("%s/me", DalvoMex.baseUrl);

        // The session token travels in the headers; the request has no body.
        Map<String, String> headers = MLHeaders.requestHeaders(false);
        MLHeaders.putSessionToken(headers, sessionToken);

        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(0)
                .headers(headers)
                .build();

        // A new MLUser holding only the token goes to LogInCallbackWrapper with no operations,
        // since nothing is encoded.
        MLUser user = new MLUser();
        user.setSessionToken(sessionToken);

        return new RequestTask(request, new LogInCallbackWrapper(user, null, callback));
    }

    public static RequestTask requestEmailVerifyRequest(String email, RequestEmailVerifyCallback callback) {
        Validator.assertNotNull(email, "Email");

        String url = String.format("%s/requestEmailVerify", DalvoMex.baseUrl);

        // The body is just {"email": email}; the callback is notified through VoidResponseTask.
        JSONObject params = new JSONBuilder()
                .putAlways("email", email)
                .build();

        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(1)
                .body(MLRequest.Body.from(params))
                .headers(MLHeaders.requestHeaders(false))
                .build();

        return new RequestTask(request, new VoidResponseTask(callback));
    }

    public static <T extends MLUser> RequestTask requestPasswordResetRequest(String email, RequestPasswordResetCallback callback) {
        Validator.assertNotNull(email, "Email");

        String url = String.format("%s/requestPasswordReset", DalvoMex.baseUrl);

        // Same body shape as the verification request, sent to /requestPasswordReset instead.
        JSONObject params = new JSONBuilder()
                .putAlways("email", email)
                .build();

        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(1)
                .body(MLRequest.Body.from(params))
                .headers(MLHeaders.requestHeaders(false))
                .build();

        return new RequestTask(request, new VoidResponseTask(callback));
    }

    public static RequestTask validateUsernameRequest(String username, ValidateUsernameCallback callback) {
        Validator.assertNotNull(username, "Username");

        String url = String.format("%s/users/validate", DalvoMex.baseUrl);

        // Only the username is sent to /users/validate; the reply goes through CallbackWrapper.
        JSONObject params = new JSONBuilder()
                .putAlways("username", username)
                .build();

        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(1)
                .body(MLRequest.Body.from(params))
                .headers(MLHeaders.requestHeaders(false))
                .build();

        return new RequestTask(request, new CallbackWrapper(callback));
    }

    public static RequestTask checkPasswordRequest(String username, String password, CheckPasswordCallback callback) {
        Validator.assertNotNull(username, "Username");
        Validator.assertNotNull(password, "Password");

        String url = String.format("%s/users/checkPassword", DalvoMex.baseUrl);

        // Both credentials go in the body; neither is taken from a user object.
        JSONObject params = new JSONBuilder()
                .putAlways("username", username)
                .putAlways("password", password)
                .build();

        MLRequest request = new MLRequest.Builder()
                .url(url)
                .method(1)
                .body(MLRequest.Body.from(params))
                .headers(MLHeaders.requestHeaders(false))
                .build();

        return new RequestTask(request, new CallbackWrapper(callback));
    }

}
