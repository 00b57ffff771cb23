// Stand-in for the Facebook Android SDK (com.facebook, see FacebookCallback): its error.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
