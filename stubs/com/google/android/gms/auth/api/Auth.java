// Stand-in for Google Play services' Auth (Google sign-in, a sign-in service, not rebuilt): the sign-in intent
// opens another app's account chooser, and the account it answers with is read from its result.
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class Auth {
    /** The account chooser's action. */
    public static final String ACTION_CHOOSE_ACCOUNT = "com.google.android.gms.auth.CHOOSE_ACCOUNT";
    /** Extras of the chooser's result: the chosen account's email and id. */
    public static final String EXTRA_ACCOUNT_EMAIL = "com.google.android.gms.auth.ACCOUNT_EMAIL";
    public static final String EXTRA_ACCOUNT_ID = "com.google.android.gms.auth.ACCOUNT_ID";

    /**
     * A plain string, unlike the Api object of Play services; this GoogleApiClient's addApi only
     * logs it.
     */
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {
        private static final String TAG = "GoogleSignInApi";

        public Intent getSignInIntent(GoogleApiClient client) {
            Log.d(TAG, "getSignInIntent connected=" + client.isConnected());
            return new Intent(ACTION_CHOOSE_ACCOUNT);
        }

        /** Null for no result at all; a result without an account id is no success. */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                Log.d(TAG, "getSignInResultFromIntent: no data");
                return null;
            }
            String email = data.getStringExtra(EXTRA_ACCOUNT_EMAIL);
            String id = data.getStringExtra(EXTRA_ACCOUNT_ID);
            Log.d(TAG, "getSignInResultFromIntent email=" + email + " id=" + id);
            if (TextUtils.isEmpty(id)) {
                return new GoogleSignInResult(null, new Status(1, "no account chosen"));
            }
            return new GoogleSignInResult(new GoogleSignInAccount(email, id), new Status(0, "success"));
        }
    }
}
