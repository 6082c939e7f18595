package com.dalvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import backend.UserRoutes;

/** The SMS flows of SmsApi against the backend stand-in, which keeps one code per phone. */
public class SmsApiTest extends UserServerTest {

    @Test
    public void requestAndVerifyASmsCodeAndAWrongCodeIsRefused() {
        Outcome<Void> request = new Outcome<>();
        run(SmsApi.requestSmsCode("13800000001", requestSmsCodeCallback(request)), request);
        assertNull(request.error);
        String code = UserRoutes.smsCode(server, "13800000001");
        assertNotNull(code);

        String wrongCode = code.equals("000000") ? "111111" : "000000";
        Outcome<Void> wrong = new Outcome<>();
        run(SmsApi.verifySmsCode("13800000001", wrongCode, verifySmsCodeCallback(wrong)), wrong);
        assertEquals(215, code(wrong));

        Outcome<Void> right = new Outcome<>();
        run(SmsApi.verifySmsCode("13800000001", code, verifySmsCodeCallback(right)), right);
        assertNull(right.error);
        Outcome<Void> usedUp = new Outcome<>();
        run(SmsApi.verifySmsCode("13800000001", code, verifySmsCodeCallback(usedUp)), usedUp);
        assertEquals(215, code(usedUp));
    }

    @Test
    public void logInByPhoneWithALoginCodeAndAnUnknownPhoneIsRefused() {
        MLUser user = signUp("phone-li", "pw", "mobilePhone", "13800000002");
        MLUser.currentUser = null;

        Outcome<Void> request = new Outcome<>();
        run(SmsApi.requestLoginSmsCode("13800000002", requestSmsCodeCallback(request)), request);
        assertNull(request.error);
        Outcome<MLUser> login = new Outcome<>();
        run(SmsApi.loginByMobilePhone("13800000002", UserRoutes.smsCode(server, "13800000002"),
                logInCallback(login)), login);
        assertNull(login.error);
        assertEquals(user.getObjectId(), login.value.getObjectId());
        assertNotNull(login.value.getSessionToken());
        assertSame(login.value, MLUser.getCurrentUser());

        Outcome<Void> unknown = new Outcome<>();
        run(SmsApi.requestLoginSmsCode("13899999999", requestSmsCodeCallback(unknown)), unknown);
        assertEquals(213, code(unknown));
    }

    @Test
    public void verifyThePhoneOfTheCurrentUser() {
        MLUser user = signUp("phone-he", "pw", "mobilePhone", "13800000003");

        Outcome<Void> request = new Outcome<>();
        run(SmsApi.requestPhoneVerify("13800000003", requestPhoneVerifyCallback(request)), request);
        assertNull(request.error);
        Outcome<Void> verify = new Outcome<>();
        run(SmsApi.verifyMobilePhone("13800000003", UserRoutes.smsCode(server, "13800000003"),
                verifyPhoneCallback(verify)), verify);
        assertNull(verify.error);
        assertEquals(Boolean.TRUE, user.get("mobilePhoneVerified"));
        assertTrue(server.data.getAsJsonObject("users").getAsJsonObject(user.getObjectId())
                .get("mobilePhoneVerified").getAsBoolean());
    }

    @Test
    public void resetThePasswordByASmsCode() {
        signUp("phone-lu", "old-pw", "mobilePhone", "13800000004");

        Outcome<Void> request = new Outcome<>();
        run(SmsApi.requestPasswordResetBySmsCode("13800000004", requestPasswordResetCallback(request)), request);
        assertNull(request.error);
        Outcome<Void> reset = new Outcome<>();
        run(SmsApi.resetPasswordBySmsCode("13800000004", UserRoutes.smsCode(server, "13800000004"),
                "new-pw", resetPasswordCallback(reset)), reset);
        assertNull(reset.error);
        assertEquals(210, code(logIn("phone-lu", "old-pw")));
        assertNull(logIn("phone-lu", "new-pw").error);
    }
}
