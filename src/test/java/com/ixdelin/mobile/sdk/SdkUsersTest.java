/*
 * Runs the SDK's user calls against the server that SdkServer provides, and checks each result
 * twice: once through the error code the callback reports and once through the records the server
 * keeps in server.data. Each SDK call takes a callback, and the small helpers route that
 * callback's MLException into a Got. The test then reads the outcome with value(), or with code()
 * when it expects a refusal. The steps inside each test depend on their order, because every step
 * acts on users, sessions and codes that earlier steps left on the server. The SMS test takes its
 * codes straight from the server through UserRoutes.smsCode.
 */
package com.ixdelin.mobile.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dalvomex.ChangePasswordCallback;
import com.dalvomex.CheckPasswordCallback;
import com.dalvomex.MLUser;
import com.dalvomex.RequestEmailVerifyCallback;
import com.dalvomex.RequestPasswordResetCallback;
import com.dalvomex.RequestPhoneVerifyCallback;
import com.dalvomex.RequestSmsCodeCallback;
import com.dalvomex.ResetPasswordCallback;
import com.dalvomex.SignUpCallback;
import com.dalvomex.ValidateUsernameCallback;
import com.dalvomex.VerifyPhoneCallback;
import com.dalvomex.VerifySmsCodeCallback;
import com.dalvomex.exception.MLException;
import com.google.gson.JsonElement;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import backend.UserRoutes;

/** Users: sign-up, log-in, become, save and delete, password and email requests and the SMS flows. */
public class SdkUsersTest extends SdkServer {

    /**
     * Passes null as the value, so the Got holds only the outcome. A refused sign-up, such as the
     * duplicate name below, is read back as code() 202.
     */
    private static Got<Void> signUp(MLUser user) {
        final Got<Void> got = new Got<>();
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(MLException e) {
                got.set(null, e);
            }
        });
        return got;
    }

    /**
     * The extra field is added only when key is non-null. So user("lin", "other", null, null)
     * carries just a name and a password.
     */
    private static MLUser user(String name, String password, String key, Object value) {
        MLUser user = new MLUser();
        user.setUserName(name);
        user.setPassword(password);
        if (key != null) {
            user.put(key, value);
        }
        return user;
    }

    /**
     * Returns the same MLUser object that was signed up. The tests later read getObjectId() and
     * getSessionToken() from that object.
     */
    private static MLUser signedUp(String name, String password, String key, Object value) throws Exception {
        MLUser user = user(name, password, key, value);
        signUp(user).value();
        return user;
    }

    /**
     * The callback comes from loggedIn(got), so the caller reads the user with value() or a
     * refusal with code(), for example 210.
     */
    private static Got<MLUser> logIn(String name, String password) {
        Got<MLUser> got = new Got<>();
        MLUser.logInInBackground(name, password, loggedIn(got));
        return got;
    }

    @Test
    public void signUpLogInBecomeSaveAndDelete() throws Exception {
        // An anonymous user (logged in by auth data) that signs up keeps its id.
        Got<MLUser> anonymous = new Got<>();
        MLUser.logInWithAuthDataInBackground("anonymous",
                new JSONObject().put("id", UUID.randomUUID().toString()), loggedIn(anonymous));
        String anonymousId = anonymous.value().getObjectId();
        MLUser lin = signedUp("lin", "pw-lin", null, null);
        assertEquals(anonymousId, lin.getObjectId());
        MLUser wang = signedUp("wang", "pw-wang", "nickname", "小王");
        // wang signs up after the anonymous id has gone to lin, so wang must get an id of its own.
        assertNotEquals(lin.getObjectId(), wang.getObjectId());
        // Same name with a different password: the server refuses with 202. validate("chu")
        // expects the same number for a name that is taken.
        assertEquals(202, signUp(user("lin", "other", null, null)).code());

        // The name is right but the password belongs to wang, which gives 210. checkPassword
        // returns the same number for an old password.
        assertEquals(210, logIn("lin", "pw-wang").code());
        Got<MLUser> in = logIn("lin", "pw-lin");
        assertEquals(lin.getObjectId(), in.value().getObjectId());
        // assertSame checks identity, not equality. The SDK's current user must be the very object
        // the login handed to the callback.
        assertSame(in.value, MLUser.getCurrentUser());

        Got<MLUser> back = new Got<>();
        // Logs in with wang's session token alone, which signUp put on the wang object. The
        // nickname check shows the fields came back with that login.
        MLUser.becomeInBackground(wang.getSessionToken(), loggedIn(back));
        MLUser current = back.value();
        assertEquals("小王", current.get("nickname"));
        current.put("nickname", "王二");
        Got<Void> changed = new Got<>();
        current.saveInBackground(saved(changed));
        changed.value();
        // The change is checked against the server's stored record through held, not against the
        // local object.
        assertEquals("王二", held("users", wang.getObjectId()).get("nickname").getAsString());
        Got<Void> deleted = new Got<>();
        current.deleteInBackground(deleted(deleted));
        deleted.value();
        // After the delete only wang's record is gone; lin's record stays.
        assertNull(held("users", wang.getObjectId()));
        assertNotNull(held("users", lin.getObjectId()));
    }

    /**
     * Returns the callback's code: 0 when the password matches, 210 when it does not, as the test
     * asserts.
     */
    private static int checkPassword(String name, String password) throws Exception {
        final Got<Void> got = new Got<>();
        MLUser.checkPasswordInBackground(name, password, new CheckPasswordCallback() {
            @Override
            public void done(MLException e) {
                got.set(null, e);
            }
        });
        return got.code();
    }

    /**
     * Returns 0 for a free name and 202 for one already taken.
     */
    private static int validate(String name) throws Exception {
        final Got<Void> got = new Got<>();
        MLUser.validateUsernameInBackground(name, new ValidateUsernameCallback() {
            @Override
            public void done(MLException e) {
                got.set(null, e);
            }
        });
        return got.code();
    }

    /**
     * Returns 0 for an email that some user has and 205 for an unknown one.
     */
    private static int requestReset(String email) throws Exception {
        final Got<Void> got = new Got<>();
        MLUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
            @Override
            public void done(MLException e) {
                got.set(null, e);
            }
        });
        return got.code();
    }

    /**
     * chu and feng are both signed up with emails so that each has a mail request to act on. The
     * order of the requests below sets the order of the mails asserted at the end.
     */
    @Test
    public void passwordChangeChecksAndEmailRequests() throws Exception {
        signedUp("chu", "pw-chu", "email", "chu@example.com");
        MLUser feng = signedUp("feng", "old-pw", "email", "feng@example.com");
        // changePasswordInBackground takes no password argument, so the new password must be set
        // on the object first. Afterwards the old password checks as 210.
        feng.setPassword("new-pw");
        final Got<Void> changed = new Got<>();
        feng.changePasswordInBackground(new ChangePasswordCallback() {
            @Override
            public void done(MLException e) {
                changed.set(null, e);
            }
        });
        changed.value();
        assertEquals(210, checkPassword("feng", "old-pw"));
        assertEquals(0, checkPassword("feng", "new-pw"));
        assertEquals(0, checkPassword("chu", "pw-chu"));
        assertEquals(202, validate("chu"));
        assertEquals(0, validate("zhao"));

        final Got<Void> verify = new Got<>();
        MLUser.requestEmailVerifyInBackground("feng@example.com", new RequestEmailVerifyCallback() {
            @Override
            public void done(MLException e) {
                verify.set(null, e);
            }
        });
        verify.value();
        assertEquals(0, requestReset("chu@example.com"));
        assertEquals(205, requestReset("nobody@example.com"));
        List<String> to = new ArrayList<>();
        for (JsonElement mail : server.data.getAsJsonArray("userMails")) {
            to.add(mail.getAsJsonObject().get("to").getAsString());
        }
        assertEquals(Arrays.asList("feng@example.com", "chu@example.com"), to);
    }

    /** Has the server make a code for the phone by one of the requests, and returns it. */
    private String code(String phone, Got<Void> requested) throws Exception {
        // The Got from the request is read before UserRoutes.smsCode looks up the server's code
        // for this phone. Each caller passes the Got of the request it just made.
        requested.value();
        return UserRoutes.smsCode(server, phone);
    }

    /**
     * One callback type serves the plain SMS request and the login-code request.
     */
    private static RequestSmsCodeCallback smsCode(final Got<Void> got) {
        return new RequestSmsCodeCallback() {
            @Override
            public void done(MLException e) {
                got.set(null, e);
            }
        };
    }

    @Test
    public void smsCodesVerifyLogInAndResetThePassword() throws Exception {
        // Each user has a different phone. li's phone is used for code verification and the
        // password reset; he's phone is used for login and phone verification.
        signedUp("li", "pw-li", "mobilePhone", "13800000001");
        MLUser he = signedUp("he", "pw-he", "mobilePhone", "13800000002");

        Got<Void> requested = new Got<>();
        MLUser.requestSmsCodeInBackground("13800000001", smsCode(requested));
        String code = code("13800000001", requested);
        // A wrong code and a used one are refused.
        String[] tried = {code.equals("000000") ? "111111" : "000000", code, code};
        int[] expected = {215, 0, 215};
        for (int i = 0; i < tried.length; i++) {
            final Got<Void> verified = new Got<>();
            MLUser.verifySmsCodeInBackground("13800000001", tried[i], new VerifySmsCodeCallback() {
                @Override
                public void done(MLException e) {
                    verified.set(null, e);
                }
            });
            assertEquals(expected[i], verified.code());
        }

        Got<Void> unknown = new Got<>();
        // A phone that no user has gets 213 for a login code.
        MLUser.requestLoginSmsCodeInBackground("13899999999", smsCode(unknown));
        assertEquals(213, unknown.code());
        Got<Void> loginCode = new Got<>();
        MLUser.requestLoginSmsCodeInBackground("13800000002", smsCode(loginCode));
        Got<MLUser> in = new Got<>();
        // The code(...) argument is evaluated before the login call runs, so the login uses the
        // code that loginCode's request produced.
        MLUser.logInByMobilePhoneInBackground("13800000002", code("13800000002", loginCode), loggedIn(in));
        assertEquals(he.getObjectId(), in.value().getObjectId());

        final Got<Void> verifyCode = new Got<>();
        MLUser.requestMobilePhoneVerifyInBackground("13800000002", new RequestPhoneVerifyCallback() {
            @Override
            public void done(MLException e) {
                verifyCode.set(null, e);
            }
        });
        final Got<Void> verified = new Got<>();
        MLUser.verifyMobilePhoneInBackground("13800000002", code("13800000002", verifyCode),
                new VerifyPhoneCallback() {
                    @Override
                    public void done(MLException e) {
                        verified.set(null, e);
                    }
                });
        verified.value();
        // The flag is read from the SDK's current user, the one the SMS login above set.
        assertEquals(Boolean.TRUE, MLUser.getCurrentUser().get("mobilePhoneVerified"));

        final Got<Void> resetCode = new Got<>();
        MLUser.requestPasswordResetBySmsCodeInBackground("13800000001", new RequestPasswordResetCallback() {
            @Override
            public void done(MLException e) {
                resetCode.set(null, e);
            }
        });
        final Got<Void> reset = new Got<>();
        // The last line of the test logs in with "new-li" and expects 0, which shows the reset
        // changed li's stored password.
        MLUser.resetPasswordBySmsCodeInBackground("13800000001", code("13800000001", resetCode), "new-li",
                new ResetPasswordCallback() {
                    @Override
                    public void done(MLException e) {
                        reset.set(null, e);
                    }
                });
        reset.value();
        assertEquals(0, logIn("li", "new-li").code());
    }
}
