/*
 * Drives the login screens under Robolectric: the splash screen's storage permission request and
 * its timed hand-off, email sign-up, the automatic login of a returning user, and the sign-in
 * screen with its forgotten-password link. Each test builds activities, acts through their views,
 * and checks the result through the next started intent, the latest toast and the values kept in
 * PrefHelper. Before building SignUpActivity, several tests set a PrefHelper flag (openSignUp,
 * firstLogged). They then expect that screen either to stay on its form or to open SignInActivity.
 */
package co.welralio.simswipe.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import co.welralio.simswipe.AppTestBase;
import co.welralio.simswipe.R;
import co.welralio.simswipe.activity.main.MainActivity;
import co.welralio.simswipe.common.PrefHelper;
import co.welralio.simswipe.common.Util;
import co.welralio.simswipe.manager.UserManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * Brings SplashActivity through setup and answers its permission request with the given result
     * for every requested permission. It then advances the main looper by 1900 ms, which leaves
     * the caller just short of the two-second mark. On a grant, the permissions are also granted
     * on the application shadow, so a later permission check in the activity sees them; on a
     * denial nothing is granted.
     */
    private SplashActivity startSplash(int grantResult) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Fails here if write access to external storage is not among the permissions the splash
        // screen asked for.
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grantResult);
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // Drains that intent, so the later getNextStartedActivity calls see only the screen the
        // splash itself opens.
        shadowOf(app).getNextStartedActivity(); // the permission dialog
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        return splash;
    }

    @Test
    public void splashOpensSignUpTwoSecondsAfterThePermissionsAreGranted() {
        SplashActivity splash = startSplash(PackageManager.PERMISSION_GRANTED);
        // At 1900 ms no screen has been opened yet.
        assertNull(shadowOf(app).getNextStartedActivity());
        // 200 ms more puts the clock at 2100 ms, past the point where sign-up must have opened and
        // the splash be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(SignUpActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashClosesWhenThePermissionsAreDenied() {
        SplashActivity splash = startSplash(PackageManager.PERMISSION_DENIED);
        // Three more seconds is far past the grant case's delay, which shows that no screen opens
        // later after a denial.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.str_permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void emailSignUpKeepsTheUserAndOpensMain() {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        String email = uniqueEmail();
        // The password is left empty, so the first click must be refused with the input toast.
        fillSignUp(signUp, "Ann", "Lee", email, "");
        signUp.findViewById(R.id.rly_create_account).performClick();
        assertEquals("Please input values.", ShadowToast.getTextOfLatestToast());

        ((TextView) signUp.findViewById(R.id.edt_password)).setText("pass123");
        signUp.findViewById(R.id.rly_create_account).performClick();
        waitForStarted(MainActivity.class);
        // These checks read what the successful sign-up stored: a positive user id, the email, the
        // password kept as its MD5 hash rather than as typed, and sns false for an email account.
        assertTrue(UserManager.getInstance().user_id > 0);
        assertEquals(email, PrefHelper.getPrefValue("email"));
        assertEquals(Util.md5("pass123"), PrefHelper.getPrefValue("password"));
        assertFalse(PrefHelper.getPrefValueBoolean("sns"));

        // the same email a second time is refused with the server's message
        PrefHelper.setPrefValueBoolean("openSignUp", true);
        // openSignUp is set first because the first sign-up left an email and password kept. The
        // returning-user test below shows SignUpActivity logging in with such kept values by
        // itself.
        SignUpActivity again = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        fillSignUp(again, "Ann", "Lee", email, "other");
        waitForToast("This email is already signed up.", () -> again.findViewById(R.id.rly_create_account).performClick());
        // The refused sign-up opens no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void returningUserLogsInWithTheKeptPassword() {
        loginAs(DEMO_EMAIL, DEMO_PASSWORD);
        // A successful login leaves firstLogged true. The sign-in test below sets this flag by
        // hand, and SignUpActivity then opens SignInActivity.
        assertTrue(PrefHelper.getPrefValueBoolean("firstLogged"));

        // a refused login leaves the sign-up form on screen
        PrefHelper.setPrefValue("password", Util.md5("wrong"));
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the built activity back out.
        SignUpActivity[] signUp = new SignUpActivity[1];
        // The kept-password login runs as the screen is built, so building it is itself the action
        // that must raise the Wrong password toast.
        waitForToast("Wrong password.", () -> signUp[0] = Robolectric.buildActivity(SignUpActivity.class).setup().get());
        assertNull(shadowOf(app).getNextStartedActivity());
        // After the refusal the create-account control is shown, so the form stays usable.
        assertTrue(shown(signUp[0].findViewById(R.id.rly_create_account)));
    }

    @Test
    public void signInScreenSignsInAndSendsTheForgottenPassword() {
        PrefHelper.setPrefValueBoolean("firstLogged", true);
        // With firstLogged set, this SignUpActivity must open SignInActivity. That built screen is
        // not used further; SignInActivity is built directly below.
        Robolectric.buildActivity(SignUpActivity.class).setup();
        waitForStarted(SignInActivity.class);

        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((TextView) signIn.findViewById(R.id.edt_email)).setText(DEMO_EMAIL);
        // The password is left empty, so sign-in is refused with the input toast.
        signIn.findViewById(R.id.rly_sign_in).performClick();
        assertEquals("Please input values.", ShadowToast.getTextOfLatestToast());

        // Forgot password reads only the email field: a known address gets the reset-link message,
        // and an unknown one gets the no-account message.
        waitForToast("A link to reset your password was sent to " + DEMO_EMAIL + ".", () -> signIn.findViewById(R.id.tv_forgot_password).performClick());
        ((TextView) signIn.findViewById(R.id.edt_email)).setText("nobody@mail.example");
        waitForToast("No account with this email.", () -> signIn.findViewById(R.id.tv_forgot_password).performClick());

        ((TextView) signIn.findViewById(R.id.edt_email)).setText(DEMO_EMAIL);
        ((TextView) signIn.findViewById(R.id.edt_password)).setText("wrong");
        // A wrong password raises its toast. With the right one, MainActivity opens and the email
        // and the password's MD5 are kept.
        waitForToast("Wrong password.", () -> signIn.findViewById(R.id.rly_sign_in).performClick());

        ((TextView) signIn.findViewById(R.id.edt_password)).setText(DEMO_PASSWORD);
        signIn.findViewById(R.id.rly_sign_in).performClick();
        waitForStarted(MainActivity.class);
        assertEquals(DEMO_EMAIL, PrefHelper.getPrefValue("email"));
        assertEquals(Util.md5(DEMO_PASSWORD), PrefHelper.getPrefValue("password"));
    }

    @Test
    public void signInLeadsBackToTheSignUpForm() {
        PrefHelper.setPrefValueBoolean("firstLogged", true);
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.tv_sign_up).performClick();
        waitForStarted(SignUpActivity.class);

        // This SignUpActivity opens nothing although firstLogged is still set, unlike the plain
        // build in the test above. So the tap on the sign-up link must have left state behind that
        // keeps the form.
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        assertTrue(shown(signUp.findViewById(R.id.rly_create_account)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
