/*
 * Shows the splash layout and asks for four permissions when any is missing, then, once a Firebase
 * token exists, opens SignUpActivity after a two-second delay. The token may already be available
 * in firebaseInit or arrive later as a local broadcast with a token extra, which tokenReceiver
 * listens for until onDestroy. Denying any permission shows a toast and closes the screen without
 * going further.
 */
package co.welralio.simswipe.activity.login;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import co.welralio.simswipe.R;
import co.welralio.simswipe.activity.CommonActivity;

import com.google.firebase.iid.FirebaseInstanceId;

public class SplashActivity extends CommonActivity {

    private static final int PERMISSION_REQUEST_CODE = 1000;

    /**
     * Reacts only to broadcasts that carry a non-null token extra; it is registered for the
     * tokenReceiver action in firebaseInit.
     */
    BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("token") != null) {
                wait2Seconds();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        checkPermission();
    }

    private void checkPermission() {
        // One missing permission is enough to request all four together; when all are held, the
        // flow moves straight to Firebase.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WAKE_LOCK,
                            Manifest.permission.RECEIVE_BOOT_COMPLETED,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    PERMISSION_REQUEST_CODE);
        } else {
            firebaseInit();
        }
    }

    private void firebaseInit() {
        // The receiver is registered before the token check so that a token delivered later still
        // starts the delay; with a token already present, the delay starts at once.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
        if (FirebaseInstanceId.getInstance().getToken() != null) {
            wait2Seconds();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() { }

    private void wait2Seconds() {
        // After 2000 ms SignUpActivity is started and the splash is finished, so the splash is not
        // kept behind it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, SignUpActivity.class);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == PERMISSION_REQUEST_CODE) {
            boolean isGranted = true;
            // Any single denial fails the check; an empty result, as for an interrupted request,
            // leaves isGranted true and carries on to firebaseInit.
            for (int i =0; i<permissions.length; i++) {
                if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }

            if(!isGranted) {
                Toast.makeText(this, getString(R.string.str_permission_denied), Toast.LENGTH_SHORT).show();
                finish();
                return;
            } else {
                firebaseInit();
            }
        }
    }
}
