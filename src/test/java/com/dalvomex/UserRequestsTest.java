package com.dalvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvomex.exception.MLException;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user jobs of UserRequests against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserRequestsTest extends AgainstBackend {

    static MLUser signUp(String name, String password, String key, Object value) {
        MLUser user = new MLUser();
        user.setUserName(name);
        user.setPassword(password);
        if (key != null) {
            user.put(key, value);
        }
        Outcome<Void> out = new Outcome<>();
        out.run(UserRequests.signUpRequest(user, out.signUp()));
        assertNull(out.error);
        return user;
    }

    static Outcome<MLUser> logIn(String name, String password) {
        MLUser user = new MLUser();
        user.setUserName(name);
        user.setPassword(password);
        Outcome<MLUser> out = new Outcome<>();
        return out.run(UserRequests.logInRequest(user, out.logIn()));
    }

    private static JsonObject held(String userId) {
        return server.data.getAsJsonObject("users").getAsJsonObject(userId);
    }

    private static Outcome<MLUser> logInAnonymously() throws Exception {
        MLUser user = new MLUser();
        user.put("authData", new JSONObject().put("anonymous",
                new JSONObject().put("id", java.util.UUID.randomUUID().toString())));
        Outcome<MLUser> out = new Outcome<>();
        return out.run(UserRequests.logInRequest(user, out.logIn()));
    }

    @Test
    public void signUpMakesTheCurrentUserAndATakenNameIsRefused() {
        MLUser user = signUp("lin", "secret", null, null);

        assertNotNull(user.getObjectId());
        assertNotNull(user.getSessionToken());
        assertSame(user, MLUser.getCurrentUser());
        assertEquals(user.getObjectId(), MLUser.currentUserId());
        JsonObject held = held(user.getObjectId());
        assertEquals("lin", held.get("username").getAsString());
        assertFalse(held.toString().contains("secret"));
        assertTrue(held.getAsJsonArray("installationIds")
                .contains(new JsonPrimitive(MLInstallation.currentInstallationId())));

        MLUser again = new MLUser();
        again.setUserName("lin");
        again.setPassword("other");
        Outcome<Void> out = new Outcome<>();
        out.run(UserRequests.signUpRequest(again, out.signUp()));
        assertEquals(202, out.code());
        assertNull(again.getObjectId());
    }

    @Test
    public void logInByNameAndPasswordAndAWrongPasswordIsRefused() {
        MLUser signedUp = signUp("wang", "pass1", null, null);
        MLUser.currentUser = null;

        Outcome<MLUser> wrong = logIn("wang", "pass2");
        assertEquals(210, wrong.code());
        assertNull(MLUser.getCurrentUser());

        Outcome<MLUser> out = logIn("wang", "pass1");
        assertNull(out.error);
        assertEquals(signedUp.getObjectId(), out.result.getObjectId());
        assertNotNull(out.result.getSessionToken());
        assertNotEquals(signedUp.getSessionToken(), out.result.getSessionToken());
        assertSame(out.result, MLUser.getCurrentUser());
    }

    @Test
    public void logInByAuthDataFindsTheSameUserAgain() throws Exception {
        JSONObject weixin = new JSONObject().put("weixin", new JSONObject().put("id", "wx-1"));
        MLUser first = new MLUser();
        first.put("authData", weixin);
        Outcome<MLUser> out = new Outcome<>();
        out.run(UserRequests.logInRequest(first, out.logIn()));
        assertNull(out.error);
        assertNotNull(first.getObjectId());

        MLUser second = new MLUser();
        second.put("authData", new JSONObject(weixin.toString()));
        Outcome<MLUser> again = new Outcome<>();
        again.run(UserRequests.logInRequest(second, again.logIn()));
        assertNull(again.error);
        assertEquals(first.getObjectId(), second.getObjectId());
        assertSame(second, MLUser.getCurrentUser());
    }

    @Test
    public void signUpOfANewUserUpgradesTheAnonymousCurrentUser() throws Exception {
        MLUser anonymous = logInAnonymously().result;
        assertTrue(MLAnonymousUtils.isLinked(anonymous));

        MLUser user = new MLUser();
        user.setUserName("zhao");
        user.setPassword("pw-zhao");
        Outcome<Void> out = new Outcome<>();
        out.run(UserRequests.signUpRequest(user, out.signUp()));

        assertNull(out.error);
        assertSame(anonymous, MLUser.getCurrentUser());
        assertFalse(MLAnonymousUtils.isLinked(anonymous));
        assertEquals(anonymous.getObjectId(), user.getObjectId());
        assertEquals("zhao", held(anonymous.getObjectId()).get("username").getAsString());
        assertFalse(held(anonymous.getObjectId()).getAsJsonObject("authData").has("anonymous"));
        assertEquals(anonymous.getObjectId(), logIn("zhao", "pw-zhao").result.getObjectId());
    }

    @Test
    public void signUpOfTheAnonymousCurrentUserItselfSavesItWithAName() throws Exception {
        MLUser anonymous = logInAnonymously().result;
        anonymous.setUserName("qian");
        anonymous.setPassword("pw-qian");

        Outcome<Void> out = new Outcome<>();
        out.run(UserRequests.signUpRequest(anonymous, out.signUp()));

        assertNull(out.error);
        assertFalse(MLAnonymousUtils.isLinked(anonymous));
        assertEquals(anonymous.getObjectId(), logIn("qian", "pw-qian").result.getObjectId());
    }

    @Test
    public void logInWithSessionTokenAndAnUnknownTokenIsRefused() {
        MLUser signedUp = signUp("sun", "pw-sun", "nickname", "小孙");
        MLUser.currentUser = null;

        Outcome<MLUser> out = new Outcome<>();
        out.run(UserRequests.logInWithSessionTokenRequest(signedUp.getSessionToken(), out.logIn()));
        assertNull(out.error);
        assertEquals(signedUp.getObjectId(), out.result.getObjectId());
        assertEquals("小孙", out.result.get("nickname"));
        assertEquals(signedUp.getSessionToken(), out.result.getSessionToken());
        assertSame(out.result, MLUser.getCurrentUser());

        Outcome<MLUser> unknown = new Outcome<>();
        unknown.run(UserRequests.logInWithSessionTokenRequest("no-such-token", unknown.logIn()));
        assertEquals(209, unknown.code());
    }

    @Test
    public void saveTheCurrentUserAndAUserNotLoggedInIsRefused() {
        MLUser user = signUp("zhou", "pw-zhou", null, null);
        user.put("nickname", "周周");

        Outcome<Void> out = new Outcome<>();
        out.run(UserRequests.saveUserRequest(user, out.save()));
        assertNull(out.error);
        assertEquals("周周", held(user.getObjectId()).get("nickname").getAsString());
        assertFalse(user.isDirty());

        MLUser stranger = new MLUser();
        stranger.put("nickname", "nobody");
        try {
            UserRequests.saveUserRequest(stranger, new Outcome<Void>().save());
            fail("a user not logged in was saved");
        } catch (MLException e) {
            assertEquals(MLException.NOT_AUTHENTICATED, e.getCode());
        }
    }

    @Test
    public void deleteTheCurrentUser() {
        MLUser user = signUp("wu", "pw-wu", null, null);

        Outcome<Void> out = new Outcome<>();
        out.run(UserRequests.deleteUserRequest(user, out.delete()));
        assertNull(out.error);
        assertTrue(user.isDeleted());
        assertNull(held(user.getObjectId()));
        assertEquals(211, logIn("wu", "pw-wu").code());
    }

    @Test
    public void changePasswordOfTheCurrentUserAndWithoutALogInItIsRefused() {
        MLUser user = signUp("zheng", "old-pw", null, null);
        user.setPassword("new-pw");

        Outcome<Void> out = new Outcome<>();
        out.run(UserRequests.changePasswordRequest(user, out.changePassword()));
        assertNull(out.error);
        assertEquals(210, logIn("zheng", "old-pw").code());
        assertNull(logIn("zheng", "new-pw").error);

        MLUser.currentUser = null;
        user.setPassword("third-pw");
        Outcome<Void> loggedOut = new Outcome<>();
        loggedOut.run(UserRequests.changePasswordRequest(user, loggedOut.changePassword()));
        assertEquals(206, loggedOut.code());
        assertNull(logIn("zheng", "new-pw").error);
    }

    @Test
    public void emailVerifyAndPasswordResetAreRecordedForAKnownEmailOnly() {
        signUp("feng", "pw-feng", "email", "feng@example.com");

        Outcome<Void> verify = new Outcome<>();
        verify.run(UserRequests.requestEmailVerifyRequest("feng@example.com", verify.requestEmailVerify()));
        assertNull(verify.error);
        Outcome<Void> reset = new Outcome<>();
        reset.run(UserRequests.requestPasswordResetRequest("feng@example.com", reset.requestPasswordReset()));
        assertNull(reset.error);
        JsonArray mails = server.data.getAsJsonArray("userMails");
        assertEquals(2, mails.size());
        for (JsonElement mail : mails) {
            assertEquals("feng@example.com", mail.getAsJsonObject().get("to").getAsString());
        }

        Outcome<Void> unknown = new Outcome<>();
        unknown.run(UserRequests.requestPasswordResetRequest("nobody@example.com", unknown.requestPasswordReset()));
        assertEquals(205, unknown.code());
    }

    @Test
    public void validateUsernameIsFreeUntilTaken() {
        Outcome<Void> free = new Outcome<>();
        free.run(UserRequests.validateUsernameRequest("chen", free.validateUsername()));
        assertNull(free.error);

        signUp("chen", "pw-chen", null, null);
        Outcome<Void> taken = new Outcome<>();
        taken.run(UserRequests.validateUsernameRequest("chen", taken.validateUsername()));
        assertEquals(202, taken.code());
    }

    @Test
    public void checkPasswordAcceptsTheRightOneOnly() {
        signUp("chu", "pw-chu", null, null);

        Outcome<Void> right = new Outcome<>();
        right.run(UserRequests.checkPasswordRequest("chu", "pw-chu", right.checkPassword()));
        assertNull(right.error);
        Outcome<Void> wrong = new Outcome<>();
        wrong.run(UserRequests.checkPasswordRequest("chu", "pw-wei", wrong.checkPassword()));
        assertEquals(210, wrong.code());
    }
}
