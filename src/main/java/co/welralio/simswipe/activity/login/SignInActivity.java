/*
 * Signs a returning user in by email and password, or asks the server for a reset message. Clicks
 * route through onClick. Sign-in hashes the password with Util.md5 and calls emailLogin, which
 * shows the shared progress dialog, registers a listener on the HttpRequestHelper singleton and
 * then sends the request. On retcode 0 the user, email, hashed password and sns flag are stored
 * and MainActivity replaces this screen; any other code toasts the server's retmsg. Sign-up sets a
 * preference flag and swaps this screen for SignUpActivity.
 */
package co.welralio.simswipe.activity.login;

import android.content.Intent;
import android.os.Bundle;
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

import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends CommonActivity implements View.OnClickListener {
    MaterialEditText edtEmail, edtPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signin);
        initView();
    }

    private void initView() {
        edtEmail = findViewById(R.id.edt_email);
        edtPwd = findViewById(R.id.edt_password);

        // The Done key on the password field only closes the keypad and does not submit, so
        // sign-in still needs the button.
        edtPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    Util.hideKeyPad(SignInActivity.this);
                    // Returning true consumes the action, so the keyboard's default Done handling
                    // does not run.
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.rly_sign_in).setOnClickListener(this);
        findViewById(R.id.tv_forgot_password).setOnClickListener(this);
        findViewById(R.id.tv_sign_up).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rly_sign_in:
                Util.hideKeyPad(this);
                // Both fields must be non-empty; the text is not trimmed, so a single space counts
                // as input.
                if(edtEmail.getText().toString().length() > 0 && edtPwd.getText().toString().length() > 0) {
                    // The password leaves this screen only as its MD5, 32 lower-case hex digits,
                    // and that same hash is what gets stored on success.
                    emailLogin(edtEmail.getText().toString(), Util.md5(edtPwd.getText().toString()));
                } else {
                    Toast.makeText(this, "Please input values.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_forgot_password:
                Util.hideKeyPad(this);
                // A reset needs only the email; the password field is ignored.
                if(edtEmail.getText().toString().length() > 0) {
                    forgotPassword(edtEmail.getText().toString());
                } else {
                    Toast.makeText(this, "Please input values.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_sign_up:
                // The flag is written before leaving, and finish removes this screen so Back does
                // not return to it.
                PrefHelper.setPrefValueBoolean("openSignUp", true);
                Intent intent = new Intent(SignInActivity.this, SignUpActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    private void emailLogin(final String email, final String pwd) {
        // Shown before the request; the success and failure callbacks each hide it again.
        showProgress();

        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        // The listener is registered on the shared helper first and the request is sent after, in
        // that order.
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                hideProgress();
                try {
                    // Only retcode 0 counts as success; any other value toasts retmsg and leaves
                    // the user on this screen.
                    int retCode = response.getInt("retcode");
                    String retMsg = response.getString("retmsg");
                    if (retCode == 0) {
                        // decodeFromJSON reads user_id and user_key from retdata.user, and setUser
                        // copies them into the shared instance.
                        UserManager.getInstance().setUser(UserManager.decodeFromJSON(response.getJSONObject("retdata").getJSONObject("user")));
                        PrefHelper.setPrefValue("email", email);
                        // The stored password is the hash passed in, not the typed text.
                        PrefHelper.setPrefValue("password", pwd);
                        PrefHelper.setPrefValueBoolean("sns", false);
                        // go to home screen
                        Intent intent = new Intent(SignInActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(SignInActivity.this, retMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A missing key is printed and ignored; the dialog is already hidden, so the
                    // screen simply stays.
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

    private void forgotPassword(String email) {
        showProgress();

        HttpRequestHelper httpRequestHelper = HttpRequestHelper.getInstance();
        httpRequestHelper.init(this, new HttpRequestHelper.OnParseResponseListener() {
            @Override
            public void onSuccessResponse(JSONObject response) throws JSONException {
                hideProgress();
                // The server's retmsg is toasted whatever the retcode; a missing retmsg throws
                // JSONException out of this callback, as its signature allows.
                Toast.makeText(SignInActivity.this, response.getString("retmsg"), Toast.LENGTH_SHORT).show();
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
        httpRequestHelper.forgotPassword(email);
    }
}
