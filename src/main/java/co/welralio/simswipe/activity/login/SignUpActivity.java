/*
 * Serves as the account screen for creating a user, either from the four-field form or from a
 * Google, Facebook or Twitter sign-in, and it also logs in again with credentials saved in
 * PrefHelper. onCreate first decides whether to show the form, try a stored login, or hand off to
 * SignInActivity. Every sign-up and login path ends in one of four request methods, each of which
 * re-initialises the shared HttpRequestHelper with its own listener and then sends the request. On
 * retcode 0 each request method stores the decoded user in UserManager, saves the e-mail and the
 * sns flag (plus the password for e-mail accounts) and opens MainActivity. The sns flag picks
 * which stored login the next launch uses.
 */
package co.welralio.simswipe.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import co.welralio.simswipe.R;
import co.welralio.simswipe.activity.CommonActivity;
import co.welralio.simswipe.activity.main.MainActivity;
import co.welralio.simswipe.common.PrefHelper;
import co.welralio.simswipe.common.Util;
import co.welralio.simswipe.manager.UserManager;
import co.welralio.simswipe.network.HttpRequestHelper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because initGoogle passes this activity to
 * enableAutoManage as its failure listener, and OnClickListener for the three provider icons, the
 * create button and the sign-in link.
 */
public class SignUpActivity extends CommonActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Form inputs are bound in initView and read again when a sign-up response arrives, so their
     * text at that moment is what gets saved.
     */
    MaterialEditText edtFirst, edtLast, edtEmail, edtPwd;
    /**
     * Facebook callback registry; onActivityResult forwards results to it so the fb_login callback
     * can run.
     */
    CallbackManager callbackManager;
    GoogleApiClient mGoogleApiClient;
    /**
     * Twitter login button whose callback signs up with an e-mail built from the Twitter user id;
     * it also receives forwarded activity results.
     */
    TwitterLoginButton loginButton;
    /**
     * Drives the icon-triggered Twitter flow in onClick, which, unlike loginButton, also requests
     * the account e-mail.
     */
    private TwitterAuthClient twitterAuthClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A true openSignUp flag is cleared at once, so it applies to a single launch only, and it
        // shows the form directly, skipping both the stored login and the sign-in redirect.
        if(PrefHelper.getPrefValueBoolean("openSignUp")) {
            PrefHelper.setPrefValueBoolean("openSignUp", false);
        } else {
            String email = PrefHelper.getPrefValue("email");
            if(!email.isEmpty()) { // already logged in; the form below stays if this login fails
                // The sns flag, saved by whichever path last succeeded, chooses between a provider
                // login by e-mail alone and an e-mail login with the stored password.
                if(PrefHelper.getPrefValueBoolean("sns")) {
                    snsLogin(email);
                } else {
                    // The stored value is either what emailSignUp saved, the MD5 of the typed
                    // password, or what emailLogin wrote back unchanged.
                    String pwd = PrefHelper.getPrefValue("password");
                    emailLogin(email, pwd);
                }
            } else {
                // With nothing stored but firstLogged set, the user goes straight to
                // SignInActivity; the return skips setContentView and initView, so none of the
                // views or SDK clients here are built.
                boolean isFirstLogged = PrefHelper.getPrefValueBoolean("firstLogged");
                if(isFirstLogged) {
                    Intent intent = new Intent(SignUpActivity.this, SignInActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
        }

        setContentView(R.layout.activity_signup);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_google).setOnClickListener(this);
        findViewById(R.id.iv_twitter).setOnClickListener(this);
        findViewById(R.id.iv_facebook).setOnClickListener(this);

        edtFirst = findViewById(R.id.edt_firstname);
        edtLast = findViewById(R.id.edt_lastname);
        edtEmail = findViewById(R.id.edt_email);
        edtPwd = findViewById(R.id.edt_password);

        // Done on the password keyboard only hides the keypad and consumes the action; it does not
        // submit the form.
        edtPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    Util.hideKeyPad(SignUpActivity.this);
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.rly_create_account).setOnClickListener(this);
        findViewById(R.id.tv_click_here).setOnClickListener(this);

        // These must run before any activity result arrives, since onActivityResult forwards to
        // the objects they create.
        initGoogle();
        initFacebook();
        initTwitter();
    }

    private void initTwitter() {
        twitterAuthClient = new TwitterAuthClient();

        loginButton = findViewById(R.id.twitter_login);
        loginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The name and id are taken from the SDK's active session rather than from result.
                TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();

                long userId = session.getUserId();
                String firstName, lastName;
                try {
                    // Splitting on single spaces keeps only the first two words, so a name w1 w2
                    // w3 gives first w1 and last w2; a one-word name makes index 1 throw, and the
                    // catch then uses the whole name as the first name with an empty last name.
                    firstName = session.getUserName().split(" ")[0];
                    lastName = session.getUserName().split(" ")[1];
                } catch (Exception e) {
                    e.printStackTrace();
                    firstName = session.getUserName();
                    lastName = "";
                }
                snsSignUp(userId + "_twitter@mail.example", firstName, lastName);
            }

            @Override
            public void failure(TwitterException e) {
            }
        });
    }

    private void initFacebook() {
        // The button asks for the public_profile and email read permissions, and its callback then
        // fetches profile fields with a Graph me request.
        callbackManager = CallbackManager.Factory.create();
        ((LoginButton) findViewById(R.id.fb_login)).setReadPermissions(Arrays.asList("public_profile", "email"));
        ((LoginButton)findViewById(R.id.fb_login)).registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // optString and the has checks turn missing e-mail or name
                                        // fields into empty strings before they reach snsSignUp.
                                        String email = object.optString("email");
                                        String firstName = object.has("first_name") ? object.optString("first_name") : "";
                                        String lastName = object.has("last_name") ? object.optString("last_name") : "";
                                        snsSignUp(email, firstName, lastName);
                                        // Logging out of Facebook right after handing off the data
                                        // leaves no Facebook session behind; the app keeps its own
                                        // login state in PrefHelper.
                                        LoginManager.getInstance().logOut();
                                    }
                                });
                        Bundle parameters = new Bundle();
                        // Names the fields the me request returns; the callback reads email,
                        // first_name and last_name from them.
                        parameters.putString("fields", "id, name, first_name, last_name, email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    // Cancelling the Facebook dialog is silent; only onError shows a toast.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(SignUpActivity.this, "Login failed!125", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds the auto-managed Google client that onClick uses to get the sign-in intent and that
     * handleSignInResult uses to sign out.
     */
    private void initGoogle() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * Request code that marks the Google sign-in intent; it is started in onClick and matched in
     * onActivityResult.
     */
    private static final int RC_SIGN_IN = 1000;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is offered to the Facebook, Twitter-button and Twitter-client handlers
        // whatever its request code, and each SDK picks out its own; Google's result is routed
        // only on RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        loginButton.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }

        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A failed or cancelled Google sign-in falls through with no message.
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            final GoogleSignInAccount acct = result.getSignInAccount();
            String email = acct.getEmail();
            // Signing out of Google right after reading the account means the next tap on the
            // Google icon starts a new sign-in.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient);
            String firstName, lastName;
            try {
                // Uses the same two-word split as the Twitter button path; a null display name
                // also lands in the catch and leaves the first name null.
                firstName = acct.getDisplayName().split(" ")[0];
                lastName = acct.getDisplayName().split(" ")[1];
            } catch (Exception e) {
                e.printStackTrace();
                firstName = acct.getDisplayName();
                lastName = "";
            }
            snsSignUp(email, firstName, lastName);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_google:
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
                break;
            case R.id.iv_facebook:
                // The visible icon only clicks the Facebook LoginButton, so the flow and its
                // result come from the callback set in initFacebook.
                findViewById(R.id.fb_login).performClick();
                break;
            case R.id.iv_twitter:
                // This path stops with a toast when appInstalledOrNot reports the Twitter app
                // missing.
                if(!appInstalledOrNot("com.twitter.android")) {
                    Toast.makeText(this, "Please install the Twitter app to move forward.", Toast.LENGTH_SHORT).show();
                    return;
                }
                twitterAuthClient.authorize(this, new Callback<TwitterSession>() {
                    @Override
                    public void success(final Result<TwitterSession> twitterSessionResult) {
                        final TwitterSession session = twitterSessionResult.data;
                        // The e-mail is fetched in a second call using the session from authorize;
                        // failures of either call are only logged.
                        twitterAuthClient.requestEmail(session, new Callback<String>() {
                            @Override
                            public void success(Result<String> result) {
                                String emailId = result.data;
                                // An empty e-mail ends the flow with no sign-up and no message.
                                if(!emailId.isEmpty()) {

                                    String firstName, lastName;
                                    try {
                                        firstName = session.getUserName().split(" ")[0];
                                        lastName = session.getUserName().split(" ")[1];
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        firstName = session.getUserName();
                                        lastName = "";
                                    }

                                    // The Twitter session is cleared before the server call, so it
                                    // does not linger whatever the server answers.
                                    TwitterCore.getInstance().getSessionManager().clearActiveSession();
                                    snsSignUp(emailId, firstName, lastName);
                                }
                            }

                            @Override
                            public void failure(TwitterException exception) {
                                Log.d("Twitter", exception.getLocalizedMessage());
                            }
                        });
                    }

                    @Override
                    public void failure(TwitterException e) {
                        Log.d("Twitter", e.getLocalizedMessage());
                    }
                });
                break;
            case R.id.rly_create_account:
                Util.hideKeyPad(this);
                // Each of the four fields must be non-empty; whitespace counts as input, so a
                // field of spaces passes.
                if(edtFirst.getText().toString().length() > 0 && edtLast.getText().toString().length() > 0 &&
                        edtEmail.getText().toString().length() > 0 && edtPwd.getText().toString().length() > 0) {
                    emailSignUp();
                } else {
                    Toast.makeText(this, "Please input values.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_click_here:
                // Switches to SignInActivity and finishes this screen, so back does not return
                // here.
                Intent intent = new Intent(SignUpActivity.this, SignInActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the form to the server; on retcode 0 it saves the typed e-mail and the MD5 of the
     * typed password, which onCreate later hands to emailLogin.
     */
    private void emailSignUp() {
        showProgress();

        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                // Progress is hidden before parsing, so it disappears even when a missing retcode,
                // retmsg or retdata key throws into the catch below.
                hideProgress();
                try {
                    int retCode = response.getInt("retcode");
                    String retMsg = response.getString("retmsg");
                    if (retCode == 0) {
                        // Reads retdata.user and makes it the app-wide current user before any
                        // navigation.
                        UserManager.getInstance().setUser(UserManager.decodeFromJSON(response.getJSONObject("retdata").getJSONObject("user")));
                        PrefHelper.setPrefValue("email", edtEmail.getText().toString());
                        PrefHelper.setPrefValue("password", Util.md5(edtPwd.getText().toString()));
                        PrefHelper.setPrefValueBoolean("sns", false);
                        // go to home screen
                        Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // Any non-zero retcode shows the server's retmsg and keeps the user on
                        // this screen.
                        Toast.makeText(SignUpActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                hideProgress();
            }

            @Override
            public boolean onError(int error) {
                return true;
            }
        });
        // The argument order is e-mail, password, first name, last name, and the raw field text is
        // passed.
        httpRequestHelper.emailSignUp(edtEmail.getText().toString(), edtPwd.getText().toString(), edtFirst.getText().toString(), edtLast.getText().toString());
    }

    /**
     * Follows the same request-and-handle pattern as emailSignUp, but for provider accounts: only
     * the e-mail is saved, with sns true and no password, so the next launch calls snsLogin.
     */
    private void snsSignUp(final String email, String firstName, String lastName) {
        showProgress();

        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                hideProgress();
                try {
                    int retCode = response.getInt("retcode");
                    String retMsg = response.getString("retmsg");
                    if (retCode == 0) {
                        UserManager.getInstance().setUser(UserManager.decodeFromJSON(response.getJSONObject("retdata").getJSONObject("user")));
                        PrefHelper.setPrefValue("email", email);
                        PrefHelper.setPrefValueBoolean("sns", true);
                        // go to home screen
                        Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(SignUpActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                hideProgress();
            }

            @Override
            public boolean onError(int error) {
                return true;
            }
        });
        httpRequestHelper.snsSignUp(email, firstName, lastName);
    }

    /**
     * Called only from onCreate with stored values; on success it writes the same e-mail and
     * password back and keeps sns false.
     */
    private void emailLogin(final String email, final String pwd) {
        showProgress();

        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                hideProgress();
                try {
                    int retCode = response.getInt("retcode");
                    String retMsg = response.getString("retmsg");
                    if (retCode == 0) {
                        UserManager.getInstance().setUser(UserManager.decodeFromJSON(response.getJSONObject("retdata").getJSONObject("user")));
                        PrefHelper.setPrefValue("email", email);
                        PrefHelper.setPrefValue("password", pwd);
                        PrefHelper.setPrefValueBoolean("sns", false);
                        // go to home screen
                        Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(SignUpActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                hideProgress();
            }

            @Override
            public boolean onError(int error) {
                return true;
            }
        });
        httpRequestHelper.emailLogin(email, pwd);
    }

    /**
     * Called from onCreate when sns is true; the server is given only the stored e-mail.
     */
    private void snsLogin(final String email) {
        showProgress();

        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                hideProgress();
                try {
                    int retCode = response.getInt("retcode");
                    String retMsg = response.getString("retmsg");
                    if (retCode == 0) {
                        UserManager.getInstance().setUser(UserManager.decodeFromJSON(response.getJSONObject("retdata").getJSONObject("user")));
                        PrefHelper.setPrefValue("email", email);
                        PrefHelper.setPrefValueBoolean("sns", true);
                        // go to home screen
                        Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(SignUpActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailResponse(JSONObject response) {
                hideProgress();
            }

            @Override
            public boolean onError(int error) {
                return true;
            }
        });
        httpRequestHelper.snsLogin(email);
    }

    /**
     * Google connection failures are ignored; the method exists to satisfy the listener passed to
     * enableAutoManage.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }
}
