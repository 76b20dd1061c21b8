/*
 * Drives the app from its launcher entry to the first screen after the splash in one Robolectric
 * test. It finds the launcher class through the package manager, grants the permissions that
 * activity asked for and reports the grant back to it, and advances the main looper three seconds.
 * It then builds whichever activity the splash started and prints that screen's visible text
 * views, depth first.
 */
package co.welralio.simswipe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The README's start command: starts the manifest's launcher activity with the backend replacement
 * running, taps Allow on the permission request, runs past the splash and prints the screen that
 * then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is resolved by name from the launch intent, so the test follows whatever
        // activity the manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // Drops the dialog's started activity, so the next getNextStartedActivity call returns the
        // splash's own follow-up.
        shadowOf(app).getNextStartedActivity(); // the permission dialog
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Every requested permission is reported granted, in the order requested.
        int[] allowed = new int[request.requestedPermissions.length];
        Arrays.fill(allowed, PackageManager.PERMISSION_GRANTED);
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, allowed);
        // Runs every main-looper task due within three seconds; a longer splash delay would leave
        // the next intent null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(app).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(screen, next).setup().get();
        System.out.println("Screen: " + screen.getSimpleName());
        print(shown.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Invisible or gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets, so an empty box with hint "Email" prints
            // "[Email]" and one without a hint prints "[null]".
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
