// Stand-in for the Facebook SDK's LoginResult: a login that succeeded (its token and profile are then current).
package com.facebook.login;

/**
 * Unlike the SDK's, holds no access token or granted permissions.
 */
public class LoginResult {
    LoginResult() {
    }
}
