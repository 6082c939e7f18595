package com.dalvomex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvomex.exception.MLException;

/**
 * What one callback got. run() runs a request task on the SDK's request thread and await() lets
 * the main looper deliver the result; the factory methods make the callback types that record into it.
 */
final class Outcome<T> {

    private volatile boolean done;
    T result;
    MLException error;

    void set(T result, MLException error) {
        this.result = result;
        this.error = error;
        done = true;
    }

    Outcome<T> run(RequestTask task) {
        DalvoMex.runInBackground(task);
        return await();
    }

    /** Waits for the callback, running what the main looper is given meanwhile. */
    Outcome<T> await() {
        long end = System.currentTimeMillis() + 10000;
        while (!done) {
            assertTrue("no callback in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return this;
    }

    /** The error code, or 0 without an error. */
    int code() {
        return error == null ? 0 : error.getCode();
    }


    SignUpCallback signUp() {
        return new SignUpCallback() {
            @Override
            public void done(MLException e) {
                set(null, e);
            }
        };
    }

    SaveCallback save() {
        return new SaveCallback() {
            @Override
            public void done(MLException e) {
                set(null, e);
            }
        };
    }

    DeleteCallback delete() {
        return new DeleteCallback() {
            @Override
            public void done(MLException e) {
                set(null, e);
            }
        };
    }

    ChangePasswordCallback changePassword() {
        return new ChangePasswordCallback() {
            @Override
            public void done(MLException e) {
                set(null, e);
            }
        };
    }

    RequestEmailVerifyCallback requestEmailVerify() {
        return new RequestEmailVerifyCallback() {
            @Override
            public void done(MLException e) {
                set(null, e);
            }
        };
    }

    RequestPasswordResetCallback requestPasswordReset() {
        return new RequestPasswordResetCallback() {
            @Override
            public void done(MLException e) {
                set(null, e);
            }
        };
    }

    ValidateUsernameCallback validateUsername() {
        return new ValidateUsernameCallback() {
            @Override
            public void done(MLException e) {
                set(null, e);
            }
        };
    }

    CheckPasswordCallback checkPassword() {
        return new CheckPasswordCallback() {
            @Override
            public void done(MLException e) {
                set(null, e);
            }
        };
    }

    RequestSmsCodeCallback requestSmsCode() {
        return new RequestSmsCodeCallback() {
            @Override
            public void done(MLException e) {
                set(null, e);
            }
        };
    }

    VerifySmsCodeCallback verifySmsCode() {
        return new VerifySmsCodeCallback() {
            @Override
            public void done(MLException e) {
                set(null, e);
            }
        };
    }

    RequestPhoneVerifyCallback requestPhoneVerify() {
        return new RequestPhoneVerifyCallback() {
            @Override
            public void done(MLException e) {
                set(null, e);
            }
        };
    }

    VerifyPhoneCallback verifyPhone() {
        return new VerifyPhoneCallback() {
            @Override
            public void done(MLException e) {
                set(null, e);
            }
        };
    }

    ResetPasswordCallback resetPassword() {
        return new ResetPasswordCallback() {
            @Override
            public void done(MLException e) {
                set(null, e);
            }
        };
    }

    @SuppressWarnings("unchecked")
    LogInCallback logIn() {
        return new LogInCallback() {
            @Override
            public void done(MLUser user, MLException e) {
                set((T) user, e);
            }
        };
    }

    @SuppressWarnings("unchecked")
    GetCallback<MLInstallation> getInstallation() {
        return new GetCallback<MLInstallation>() {
            @Override
            public void done(MLInstallation installation, MLException e) {
                set((T) installation, e);
            }
        };
    }
}
