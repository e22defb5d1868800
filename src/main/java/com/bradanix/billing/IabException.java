package com.bradanix.billing;

/**
 * Thrown by the synchronous IabHelper calls; carries the failed result.
 */
public class IabException extends Exception {

    private final IabResult mResult;

    IabException(int response, String message) {
        // The exception's message is the result's toString, code included.
        this(new IabResult(response, message));
    }

    private IabException(IabResult result) {
        super(result.toString());
        mResult = result;
    }

    /**
     * Package-private: only billing code reads the result, as queryInventoryAsync does.
     */
    IabResult getResult() {
        return mResult;
    }
}
