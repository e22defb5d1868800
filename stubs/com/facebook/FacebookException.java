// Stand-in for the Facebook SDK's FacebookException: an error a Facebook screen answered with.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
