// Stand-in for Google Play services' Status: the code and message of a call's outcome (0 is success).
package com.google.android.gms.common.api;

/**
 * No getters or isSuccess here, unlike Play services' Status.
 */
public class Status {
    private final int statusCode;
    private final String message;

    public Status(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Status{statusCode=" + statusCode + ", message=" + message + "}";
    }
}
