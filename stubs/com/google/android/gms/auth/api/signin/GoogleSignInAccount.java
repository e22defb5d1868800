// Stand-in for Google Play services' GoogleSignInAccount: the account chosen at sign-in.
package com.google.android.gms.auth.api.signin;

/**
 * Only email and id here, with no id token or display name.
 */
public class GoogleSignInAccount {
    private final String email;
    private final String id;

    public GoogleSignInAccount(String email, String id) {
        this.email = email;
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }
}
