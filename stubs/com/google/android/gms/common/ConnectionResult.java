// Stand-in for Google Play services' ConnectionResult: why a GoogleApiClient could not connect.
package com.google.android.gms.common;

/**
 * Holds a text reason, with no error code as in Play services.
 */
public class ConnectionResult {
    private final String reason;

    public ConnectionResult(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "ConnectionResult{" + reason + "}";
    }
}
