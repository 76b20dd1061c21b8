/*
 * Checks sign-up through Google, Facebook and Twitter on SignUpActivity. Each test first lets a
 * social login end without an account and expects nothing to be sent. It then hands an account to
 * the library's signInAs and expects MainActivity to open, with that email kept and the sns flag
 * set. The Google test also rebuilds the sign-up screen to show the kept social email logging in
 * by itself. The Twitter test also covers the check that the Twitter app is installed.
 */
package co.welralio.simswipe.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import co.welralio.simswipe.AppTestBase;
import co.welralio.simswipe.R;
import co.welralio.simswipe.activity.main.MainActivity;
import co.welralio.simswipe.common.PrefHelper;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialSignUpTest extends AppTestBase {

    private SignUpActivity signUp() {
        return Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    /** Nothing was sent: no progress was shown and no screen opened. */
    private void assertNothingSent() {
        // Runs pending main-looper work first, so any dialog or screen start that a click would
        // cause has already happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void assertSignedUpAs(String email) {
        waitForStarted(MainActivity.class);
        assertEquals(email, PrefHelper.getPrefValue("email"));
        assertTrue(PrefHelper.getPrefValueBoolean("sns"));
    }

    /**
     * The Google click starts a sign-in activity. Its intent is taken off the queue and answered
     * with the given result code and data, as the system does when that activity returns.
     */
    private void googleSignIn(SignUpActivity signUp, int resultCode, Intent data) {
        signUp.findViewById(R.id.iv_google).performClick();
        Intent signIn = shadowOf(app).getNextStartedActivity();
        shadowOf(signUp).receiveResult(signIn, resultCode, data);
    }

    @Test
    public void googleSignsUpTheHandedAccountAndLogsItInAgainLater() {
        // A cancelled result carries no account, so no progress dialog and no new screen may
        // follow.
        googleSignIn(signUp(), Activity.RESULT_CANCELED, null);
        assertNothingSent();

        String email = uniqueEmail();
        // The account is given before the click; the assertions below expect the sign-up to use
        // this email.
        Auth.GoogleSignInApi.signInAs(email, "Gina Green");
        googleSignIn(signUp(), Activity.RESULT_OK, new Intent());
        assertSignedUpAs(email);

        // coming back: the kept SNS email logs in by itself
        Robolectric.buildActivity(SignUpActivity.class).setup();
        waitForStarted(MainActivity.class);
    }

    @Test
    public void facebookSignsUpTheHandedAccount() throws Exception {
        // No account has been handed yet, so this Facebook click must send nothing.
        signUp().findViewById(R.id.iv_facebook).performClick();
        assertNothingSent();

        String email = uniqueEmail();
        LoginManager.getInstance().signInAs(email, "Fay", "Field");
        signUp().findViewById(R.id.iv_facebook).performClick();
        assertSignedUpAs(email);
    }

    @Test
    public void twitterNeedsItsAppAndSignsUpTheHandedAccount() {
        signUp().findViewById(R.id.iv_twitter).performClick();
        // Until a package named com.twitter.android is installed, the click is refused with this
        // toast. Installing it on the shadow package manager lets the next clicks through.
        assertEquals("Please install the Twitter app to move forward.", ShadowToast.getTextOfLatestToast());
        PackageInfo twitterApp = new PackageInfo();
        twitterApp.packageName = "com.twitter.android";
        shadowOf(app.getPackageManager()).installPackage(twitterApp);

        // Both the twitter_login view and the iv_twitter icon are clicked before any account is
        // handed, and neither may send anything.
        signUp().findViewById(R.id.twitter_login).performClick();
        signUp().findViewById(R.id.iv_twitter).performClick();
        assertNothingSent();

        String email = uniqueEmail();
        TwitterAuthClient.signInAs(4242, "Tom Tweet", email);
        signUp().findViewById(R.id.iv_twitter).performClick();
        assertSignedUpAs(email);

        // openSignUp keeps the new screen on its form instead of letting the kept social email log
        // in, so twitter_login can be tried.
        PrefHelper.setPrefValueBoolean("openSignUp", true);
        signUp().findViewById(R.id.twitter_login).performClick();
        // This sign-up uses an email built from the user id 4242, not the email handed to
        // signInAs.
        assertSignedUpAs("4242_twitter@mail.example");
    }
}
