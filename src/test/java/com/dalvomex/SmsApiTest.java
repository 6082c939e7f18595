package com.dalvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.UserRoutes;

/** The SMS flows of SmsApi against the backend stand-in, which keeps one code per phone. */
@RunWith(RobolectricTestRunner.class)
public class SmsApiTest extends AgainstBackend {

    @Test
    public void requestAndVerifyASmsCodeAndAWrongCodeIsRefused() {
        Outcome<Void> request = new Outcome<>();
        request.run(SmsApi.requestSmsCode("13800000001", request.requestSmsCode()));
        assertNull(request.error);
        String code = UserRoutes.smsCode(server, "13800000001");
        assertNotNull(code);

        String wrongCode = code.equals("000000") ? "111111" : "000000";
        Outcome<Void> wrong = new Outcome<>();
        wrong.run(SmsApi.verifySmsCode("13800000001", wrongCode, wrong.verifySmsCode()));
        assertEquals(215, wrong.code());

        Outcome<Void> right = new Outcome<>();
        right.run(SmsApi.verifySmsCode("13800000001", code, right.verifySmsCode()));
        assertNull(right.error);
        Outcome<Void> usedUp = new Outcome<>();
        usedUp.run(SmsApi.verifySmsCode("13800000001", code, usedUp.verifySmsCode()));
        assertEquals(215, usedUp.code());
    }

    @Test
    public void logInByPhoneWithALoginCodeAndAnUnknownPhoneIsRefused() {
        MLUser user = UserRequestsTest.signUp("phone-li", "pw", "mobilePhone", "13800000002");
        MLUser.currentUser = null;

        Outcome<Void> request = new Outcome<>();
        request.run(SmsApi.requestLoginSmsCode("13800000002", request.requestSmsCode()));
        assertNull(request.error);
        Outcome<MLUser> login = new Outcome<>();
        login.run(SmsApi.loginByMobilePhone("13800000002", UserRoutes.smsCode(server, "13800000002"),
                login.logIn()));
        assertNull(login.error);
        assertEquals(user.getObjectId(), login.result.getObjectId());
        assertNotNull(login.result.getSessionToken());
        assertSame(login.result, MLUser.getCurrentUser());

        Outcome<Void> unknown = new Outcome<>();
        unknown.run(SmsApi.requestLoginSmsCode("13899999999", unknown.requestSmsCode()));
        assertEquals(213, unknown.code());
    }

    @Test
    public void verifyThePhoneOfTheCurrentUser() {
        MLUser user = UserRequestsTest.signUp("phone-he", "pw", "mobilePhone", "13800000003");

        Outcome<Void> request = new Outcome<>();
        request.run(SmsApi.requestPhoneVerify("13800000003", request.requestPhoneVerify()));
        assertNull(request.error);
        Outcome<Void> verify = new Outcome<>();
        verify.run(SmsApi.verifyMobilePhone("13800000003", UserRoutes.smsCode(server, "13800000003"),
                verify.verifyPhone()));
        assertNull(verify.error);
        assertEquals(Boolean.TRUE, user.get("mobilePhoneVerified"));
        assertTrue(server.data.getAsJsonObject("users").getAsJsonObject(user.getObjectId())
                .get("mobilePhoneVerified").getAsBoolean());
    }

    @Test
    public void resetThePasswordByASmsCode() {
        UserRequestsTest.signUp("phone-lu", "old-pw", "mobilePhone", "13800000004");

        Outcome<Void> request = new Outcome<>();
        request.run(SmsApi.requestPasswordResetBySmsCode("13800000004", request.requestPasswordReset()));
        assertNull(request.error);
        Outcome<Void> reset = new Outcome<>();
        reset.run(SmsApi.resetPasswordBySmsCode("13800000004", UserRoutes.smsCode(server, "13800000004"),
                "new-pw", reset.resetPassword()));
        assertNull(reset.error);
        assertEquals(210, UserRequestsTest.logIn("phone-lu", "old-pw").code());
        assertNull(UserRequestsTest.logIn("phone-lu", "new-pw").error);
    }
}
