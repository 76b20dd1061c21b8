/* Stand-in for Twitter Kit (a sign-in service that cannot answer here): only the members the app calls. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/** Authorizes only the account that a run or a test hands it with signInAs; without one authorizing fails. */
public class TwitterAuthClient {

    private static TwitterSession account;
    private static String accountEmail;

    /** Hands the stand-in the account that the next authorization signs in. */
    public static void signInAs(long userId, String userName, String email) {
        account = new TwitterSession(userId, userName);
        accountEmail = email;
    }

    /** Makes the account's session the active one and answers it. */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (account == null) {
            callback.failure(new TwitterException("Authorization failed: no account signed in."));
            return;
        }
        TwitterCore.getInstance().getSessionManager().setActiveSession(account);
        callback.success(new Result<>(account));
    }

    public void requestEmail(TwitterSession session, Callback<String> callback) {
        if (session != account) {
            callback.failure(new TwitterException("No email for this session."));
            return;
        }
        callback.success(new Result<>(accountEmail));
    }

    /** No authorization activity runs here, so no result is ever this stand-in's. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
