// Stand-in for the Facebook SDK (a sign-in service, not served here): nobody signs in unless a test sets the account.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static AccessToken testAccount;
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the account that logs in from now on (id, name, email); null id: nobody (login is cancelled). */
    public static synchronized void setTestAccount(String id, String name, String email) {
        testAccount = id == null ? null : new AccessToken(id, name, email);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public LoginManager setDefaultAudience(DefaultAudience audience) {
        return this;
    }

    public LoginManager setLoginBehavior(LoginBehavior behavior) {
        return this;
    }

    /** Reports, from the main loop, onSuccess for the test account or else onCancel. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> target = callback;
        AccessToken account;
        synchronized (LoginManager.class) {
            account = testAccount;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) {
                return;
            }
            if (account == null) {
                target.onCancel();
            } else {
                target.onSuccess(new LoginResult(account));
            }
        });
    }

    /** No session is kept between logins, so there is nothing to end. */
    public void logOut() {
    }
}
