/* Stand-in for Twitter Kit (a sign-in service that cannot answer here): only the members the app calls. */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
