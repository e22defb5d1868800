package com.bradanix.billing;

/**
 * Outcome of a billing operation: the billing service's own response code (0 is success) or one
 * of IabHelper's negative codes, with a message.
 */
public class IabResult {

    private final int mResponse;
    private final String mMessage;

    IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isFailure() {
        // Every nonzero code is a failure, whether a positive code from the service or one of the
        // helper's negative codes.
        return mResponse != 0;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
