package com.dalvomex;

import static org.junit.Assert.assertNull;

import com.dalvomex.exception.MLException;

import org.junit.Before;

/**
 * User jobs against the backend stand-in: nobody is logged in at the start of a test; signs up and
 * logs in as the SDK does, and makes the callback types of the user and SMS requests.
 */
public abstract class UserServerTest extends SdkServerTest {

    @Before
    public void logOut() {
        MLUser.currentUser = null;
    }

    /** The error code a callback got, 0 without an error. */
    static int code(Outcome<?> outcome) {
        return outcome.error == null ? 0 : outcome.error.getCode();
    }

    MLUser signUp(String name, String password, String key, Object value) {
        MLUser user = new MLUser();
        user.setUserName(name);
        user.setPassword(password);
        if (key != null) {
            user.put(key, value);
        }
        Outcome<Void> outcome = new Outcome<>();
        run(UserRequests.signUpRequest(user, signUpCallback(outcome)), outcome);
        assertNull(outcome.error);
        return user;
    }

    Outcome<MLUser> logIn(String name, String password) {
        MLUser user = new MLUser();
        user.setUserName(name);
        user.setPassword(password);
        Outcome<MLUser> outcome = new Outcome<>();
        return run(UserRequests.logInRequest(user, logInCallback(outcome)), outcome);
    }

    SignUpCallback signUpCallback(final Outcome<Void> outcome) {
        return new SignUpCallback() {
            @Override
            public void done(MLException e) {
                outcome.finish(null, e);
            }
        };
    }

    ChangePasswordCallback changePasswordCallback(final Outcome<Void> outcome) {
        return new ChangePasswordCallback() {
            @Override
            public void done(MLException e) {
                outcome.finish(null, e);
            }
        };
    }

    RequestEmailVerifyCallback requestEmailVerifyCallback(final Outcome<Void> outcome) {
        return new RequestEmailVerifyCallback() {
            @Override
            public void done(MLException e) {
                outcome.finish(null, e);
            }
        };
    }

    RequestPasswordResetCallback requestPasswordResetCallback(final Outcome<Void> outcome) {
        return new RequestPasswordResetCallback() {
            @Override
            public void done(MLException e) {
                outcome.finish(null, e);
            }
        };
    }

    ValidateUsernameCallback validateUsernameCallback(final Outcome<Void> outcome) {
        return new ValidateUsernameCallback() {
            @Override
            public void done(MLException e) {
                outcome.finish(null, e);
            }
        };
    }

    CheckPasswordCallback checkPasswordCallback(final Outcome<Void> outcome) {
        return new CheckPasswordCallback() {
            @Override
            public void done(MLException e) {
                outcome.finish(null, e);
            }
        };
    }

    RequestSmsCodeCallback requestSmsCodeCallback(final Outcome<Void> outcome) {
        return new RequestSmsCodeCallback() {
            @Override
            public void done(MLException e) {
                outcome.finish(null, e);
            }
        };
    }

    VerifySmsCodeCallback verifySmsCodeCallback(final Outcome<Void> outcome) {
        return new VerifySmsCodeCallback() {
            @Override
            public void done(MLException e) {
                outcome.finish(null, e);
            }
        };
    }

    RequestPhoneVerifyCallback requestPhoneVerifyCallback(final Outcome<Void> outcome) {
        return new RequestPhoneVerifyCallback() {
            @Override
            public void done(MLException e) {
                outcome.finish(null, e);
            }
        };
    }

    VerifyPhoneCallback verifyPhoneCallback(final Outcome<Void> outcome) {
        return new VerifyPhoneCallback() {
            @Override
            public void done(MLException e) {
                outcome.finish(null, e);
            }
        };
    }

    ResetPasswordCallback resetPasswordCallback(final Outcome<Void> outcome) {
        return new ResetPasswordCallback() {
            @Override
            public void done(MLException e) {
                outcome.finish(null, e);
            }
        };
    }

    LogInCallback logInCallback(final Outcome<MLUser> outcome) {
        return new LogInCallback() {
            @Override
            public void done(MLUser user, MLException e) {
                outcome.finish(user, e);
            }
        };
    }
}
