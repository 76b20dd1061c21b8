/* Stand-in for Facebook Login (the real SDK is a sign-in service that cannot answer here): only the members the app calls. */
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

/** Signs in only the account that a run or a test hands it with signInAs; without one a login is cancelled. */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private AccessToken account;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Hands the stand-in the account that the next login signs in. */
    public void signInAs(String email, String firstName, String lastName) throws JSONException {
        account = new AccessToken(new JSONObject().put("email", email)
                .put("first_name", firstName).put("last_name", lastName));
    }

    public void logIn(FacebookCallback<LoginResult> callback) {
        if (account == null) {
            callback.onCancel();
        } else {
            callback.onSuccess(new LoginResult(account));
        }
    }

    public void logOut() {
        account = null;
    }
}
