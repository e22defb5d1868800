// Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt): starts the Facebook app's login
// screen for a result; a RESULT_OK with the user's id (and name) makes that user's token and profile current.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 0xFB01;
    /** Extra of the login request: the permissions asked for. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    /** Extras of the login screen's result: the user's id and name (an error goes in CallbackManager.EXTRA_ERROR). */
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    public static final String EXTRA_USER_NAME = "com.facebook.login.USER_NAME";

    private static final String TAG = "LoginManager";
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Always starts an activity for the login action, unlike the SDK, which can fall back to a web
     * login when no app answers.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d(TAG, "logInWithReadPermissions " + permissions);
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, new CallbackManager.ResultHandler<LoginResult>(callback) {
            @Override
            protected LoginResult onOk(Intent data) {
                String id = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                if (TextUtils.isEmpty(id)) {
                    return null;
                }
                Log.d(TAG, "logged in " + id);
                AccessToken.setCurrentAccessToken(new AccessToken(id));
                Profile.setCurrentProfile(new Profile(id, data.getStringExtra(EXTRA_USER_NAME)));
                return new LoginResult();
            }
        });
    }

    public void logOut() {
        Log.d(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
