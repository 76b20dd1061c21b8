/* Stand-in for Facebook Login (the real SDK is a sign-in service that cannot answer here): only the members the app calls. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
