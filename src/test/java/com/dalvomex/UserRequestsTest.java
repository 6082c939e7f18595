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

/** The user jobs of UserRequests against the backend stand-in. */
public class UserRequestsTest extends UserServerTest {

    private JsonObject held(String userId) {
        return server.data.getAsJsonObject("users").getAsJsonObject(userId);
    }

    private Outcome<MLUser> logInAnonymously() throws Exception {
        MLUser user = new MLUser();
        user.put("authData", new JSONObject().put("anonymous",
                new JSONObject().put("id", java.util.UUID.randomUUID().toString())));
        Outcome<MLUser> out = new Outcome<>();
        return run(UserRequests.logInRequest(user, logInCallback(out)), out);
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
        run(UserRequests.signUpRequest(again, signUpCallback(out)), out);
        assertEquals(202, code(out));
        assertNull(again.getObjectId());
    }

    @Test
    public void logInByNameAndPasswordAndAWrongPasswordIsRefused() {
        MLUser signedUp = signUp("wang", "pass1", null, null);
        MLUser.currentUser = null;

        Outcome<MLUser> wrong = logIn("wang", "pass2");
        assertEquals(210, code(wrong));
        assertNull(MLUser.getCurrentUser());

        Outcome<MLUser> out = logIn("wang", "pass1");
        assertNull(out.error);
        assertEquals(signedUp.getObjectId(), out.value.getObjectId());
        assertNotNull(out.value.getSessionToken());
        assertNotEquals(signedUp.getSessionToken(), out.value.getSessionToken());
        assertSame(out.value, MLUser.getCurrentUser());
    }

    @Test
    public void logInByAuthDataFindsTheSameUserAgain() throws Exception {
        JSONObject weixin = new JSONObject().put("weixin", new JSONObject().put("id", "wx-1"));
        MLUser first = new MLUser();
        first.put("authData", weixin);
        Outcome<MLUser> out = new Outcome<>();
        run(UserRequests.logInRequest(first, logInCallback(out)), out);
        assertNull(out.error);
        assertNotNull(first.getObjectId());

        MLUser second = new MLUser();
        second.put("authData", new JSONObject(weixin.toString()));
        Outcome<MLUser> again = new Outcome<>();
        run(UserRequests.logInRequest(second, logInCallback(again)), again);
        assertNull(again.error);
        assertEquals(first.getObjectId(), second.getObjectId());
        assertSame(second, MLUser.getCurrentUser());
    }

    @Test
    public void signUpOfANewUserUpgradesTheAnonymousCurrentUser() throws Exception {
        MLUser anonymous = logInAnonymously().value;
        assertTrue(MLAnonymousUtils.isLinked(anonymous));

        MLUser user = new MLUser();
        user.setUserName("zhao");
        user.setPassword("pw-zhao");
        Outcome<Void> out = new Outcome<>();
        run(UserRequests.signUpRequest(user, signUpCallback(out)), out);

        assertNull(out.error);
        assertSame(anonymous, MLUser.getCurrentUser());
        assertFalse(MLAnonymousUtils.isLinked(anonymous));
        assertEquals(anonymous.getObjectId(), user.getObjectId());
        assertEquals("zhao", held(anonymous.getObjectId()).get("username").getAsString());
        assertFalse(held(anonymous.getObjectId()).getAsJsonObject("authData").has("anonymous"));
        assertEquals(anonymous.getObjectId(), logIn("zhao", "pw-zhao").value.getObjectId());
    }

    @Test
    public void signUpOfTheAnonymousCurrentUserItselfSavesItWithAName() throws Exception {
        MLUser anonymous = logInAnonymously().value;
        anonymous.setUserName("qian");
        anonymous.setPassword("pw-qian");

        Outcome<Void> out = new Outcome<>();
        run(UserRequests.signUpRequest(anonymous, signUpCallback(out)), out);

        assertNull(out.error);
        assertFalse(MLAnonymousUtils.isLinked(anonymous));
        assertEquals(anonymous.getObjectId(), logIn("qian", "pw-qian").value.getObjectId());
    }

    @Test
    public void logInWithSessionTokenAndAnUnknownTokenIsRefused() {
        MLUser signedUp = signUp("sun", "pw-sun", "nickname", "小孙");
        MLUser.currentUser = null;

        Outcome<MLUser> out = new Outcome<>();
        run(UserRequests.logInWithSessionTokenRequest(signedUp.getSessionToken(), logInCallback(out)), out);
        assertNull(out.error);
        assertEquals(signedUp.getObjectId(), out.value.getObjectId());
        assertEquals("小孙", out.value.get("nickname"));
        assertEquals(signedUp.getSessionToken(), out.value.getSessionToken());
        assertSame(out.value, MLUser.getCurrentUser());

        Outcome<MLUser> unknown = new Outcome<>();
        run(UserRequests.logInWithSessionTokenRequest("no-such-token", logInCallback(unknown)), unknown);
        assertEquals(209, code(unknown));
    }

    @Test
    public void saveTheCurrentUserAndAUserNotLoggedInIsRefused() {
        MLUser user = signUp("zhou", "pw-zhou", null, null);
        user.put("nickname", "周周");

        Outcome<Void> out = new Outcome<>();
        run(UserRequests.saveUserRequest(user, saveCallback(out)), out);
        assertNull(out.error);
        assertEquals("周周", held(user.getObjectId()).get("nickname").getAsString());
        assertFalse(user.isDirty());

        MLUser stranger = new MLUser();
        stranger.put("nickname", "nobody");
        try {
            UserRequests.saveUserRequest(stranger, saveCallback(new Outcome<Void>()));
            fail("a user not logged in was saved");
        } catch (MLException e) {
            assertEquals(MLException.NOT_AUTHENTICATED, e.getCode());
        }
    }

    @Test
    public void deleteTheCurrentUser() {
        MLUser user = signUp("wu", "pw-wu", null, null);

        Outcome<Void> out = new Outcome<>();
        run(UserRequests.deleteUserRequest(user, deleteCallback(out)), out);
        assertNull(out.error);
        assertTrue(user.isDeleted());
        assertNull(held(user.getObjectId()));
        assertEquals(211, code(logIn("wu", "pw-wu")));
    }

    @Test
    public void changePasswordOfTheCurrentUserAndWithoutALogInItIsRefused() {
        MLUser user = signUp("zheng", "old-pw", null, null);
        user.setPassword("new-pw");

        Outcome<Void> out = new Outcome<>();
        run(UserRequests.changePasswordRequest(user, changePasswordCallback(out)), out);
        assertNull(out.error);
        assertEquals(210, code(logIn("zheng", "old-pw")));
        assertNull(logIn("zheng", "new-pw").error);

        MLUser.currentUser = null;
        user.setPassword("third-pw");
        Outcome<Void> loggedOut = new Outcome<>();
        run(UserRequests.changePasswordRequest(user, changePasswordCallback(loggedOut)), loggedOut);
        assertEquals(206, code(loggedOut));
        assertNull(logIn("zheng", "new-pw").error);
    }

    @Test
    public void emailVerifyAndPasswordResetAreRecordedForAKnownEmailOnly() {
        signUp("feng", "pw-feng", "email", "feng@example.com");

        Outcome<Void> verify = new Outcome<>();
        run(UserRequests.requestEmailVerifyRequest("feng@example.com", requestEmailVerifyCallback(verify)), verify);
        assertNull(verify.error);
        Outcome<Void> reset = new Outcome<>();
        run(UserRequests.requestPasswordResetRequest("feng@example.com", requestPasswordResetCallback(reset)), reset);
        assertNull(reset.error);
        JsonArray mails = server.data.getAsJsonArray("userMails");
        assertEquals(2, mails.size());
        for (JsonElement mail : mails) {
            assertEquals("feng@example.com", mail.getAsJsonObject().get("to").getAsString());
        }

        Outcome<Void> unknown = new Outcome<>();
        run(UserRequests.requestPasswordResetRequest("nobody@example.com", requestPasswordResetCallback(unknown)), unknown);
        assertEquals(205, code(unknown));
    }

    @Test
    public void validateUsernameIsFreeUntilTaken() {
        Outcome<Void> free = new Outcome<>();
        run(UserRequests.validateUsernameRequest("chen", validateUsernameCallback(free)), free);
        assertNull(free.error);

        signUp("chen", "pw-chen", null, null);
        Outcome<Void> taken = new Outcome<>();
        run(UserRequests.validateUsernameRequest("chen", validateUsernameCallback(taken)), taken);
        assertEquals(202, code(taken));
    }

    @Test
    public void checkPasswordAcceptsTheRightOneOnly() {
        signUp("chu", "pw-chu", null, null);

        Outcome<Void> right = new Outcome<>();
        run(UserRequests.checkPasswordRequest("chu", "pw-chu", checkPasswordCallback(right)), right);
        assertNull(right.error);
        Outcome<Void> wrong = new Outcome<>();
        run(UserRequests.checkPasswordRequest("chu", "pw-wei", checkPasswordCallback(wrong)), wrong);
        assertEquals(210, code(wrong));
    }
}
