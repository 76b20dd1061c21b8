/* Stand-in for Twitter Kit (a sign-in service that cannot answer here): only the members the app calls. */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
