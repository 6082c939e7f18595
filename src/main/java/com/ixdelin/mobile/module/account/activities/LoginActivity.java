package com.ixdelin.mobile.module.account.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.dalvomex.LogInCallback;
import com.dalvomex.MLUser;
import com.dalvomex.SignUpCallback;
import com.dalvomex.exception.MLException;
import com.ixdelin.mobile.module.account.R;
import com.ixdelin.mobile.module.common.analytics.AnalyticsEvents;
import com.ixdelin.mobile.module.common.util2.AccountManager;
import com.ixdelin.mobile.module.common.util2.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The log-in screen, the route {@code <app_id>://module.account.login} that LoginGuard fires: a
 * user name or phone and a password, logged in through the SDK's MLUser; or a new user (name,
 * password, phone) signed up. The user is kept with AccountManager and the screen goes back to the
 * one that sent the user. A refusal shows the server's words.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText nameView;
    private EditText passwordView;
    private EditText phoneView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.maccount_login_title);
        setContentView(R.layout.maccount_activity_login);
        nameView = (EditText) findViewById(R.id.login_name);
        passwordView = (EditText) findViewById(R.id.login_password);
        phoneView = (EditText) findViewById(R.id.login_phone);
        findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MLUser.logInInBackground(nameView.getText().toString(), passwordView.getText().toString(), new LogInCallback() {
                    @Override
                    public void done(MLUser user, MLException e) {
                        if (e != null) {
                            LogUtils.showError(LoginActivity.this, e);
                        } else {
                            signedIn(user);
                        }
                    }
                });
            }
        });
        findViewById(R.id.login_sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MLUser user = new MLUser();
                user.setUserName(nameView.getText().toString());
                user.setPassword(passwordView.getText().toString());
                user.put("mobilePhone", phoneView.getText().toString());
                user.signUpInBackground(new SignUpCallback() {
                    @Override
                    public void done(MLException e) {
                        if (e != null) {
                            LogUtils.showError(LoginActivity.this, e);
                        } else {
                            signedIn(user);
                            AnalyticsEvents.logSignUp(LoginActivity.this, phoneView.getText().toString());
                        }
                    }
                });
            }
        });
    }

    /** Keeps the user's id, session token and phone under the keys the app reads, and goes back. */
    private void signedIn(MLUser user) {
        JSONObject info = new JSONObject();
        try {
            info.put("id", user.getObjectId()).put("token", user.getSessionToken())
                    .put("phone", user.get("mobilePhone")).put("username", user.getUserName());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        AccountManager.getInstance().saveUserInfo(this, info);
        setResult(RESULT_OK);
        finish();
    }
}
