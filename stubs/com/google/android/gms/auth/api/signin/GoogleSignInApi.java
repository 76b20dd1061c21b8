/* Stand-in for Google Sign-In (the real Play services are a sign-in service that cannot answer here): only the members the app calls. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/** Signs in only the account that a run or a test hands it with signInAs; without one a sign-in fails. */
public class GoogleSignInApi {

    private GoogleSignInAccount account;

    /** Hands the stand-in the account that the next sign-in returns. */
    public void signInAs(String email, String displayName) {
        account = new GoogleSignInAccount(email, displayName);
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** @param data what the sign-in activity returned; null when it was cancelled */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(data == null ? null : account);
    }

    public void signOut(GoogleApiClient client) {
        account = null;
    }
}
