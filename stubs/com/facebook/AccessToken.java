/* Stand-in for Facebook Login (the real SDK is a sign-in service that cannot answer here): only the members the app calls. */
package com.facebook;

import org.json.JSONObject;

/** The token of a signed-in account: it holds that account's profile. */
public class AccessToken {
    final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }
}
