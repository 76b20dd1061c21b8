/*
 * Gives every screen that extends it shared start-up work and one blocking progress dialog.
 * onCreate readies the preference store and the image loader before subclass code runs,
 * showProgress and hideProgress bracket network calls, and appInstalledOrNot asks the package
 * manager about a package.
 */
package co.welralio.simswipe.activity;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import co.welralio.simswipe.common.PrefHelper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Base of every activity: the app's start-up, the progress dialog and common checks
 */
public class CommonActivity extends FragmentActivity {

    /**
     * Created on the first showProgress and reused afterwards, so repeated show and hide pairs
     * share one dialog.
     */
    private ProgressDialog m_progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrefHelper.init(getApplicationContext());
        // The image loader is a process-wide singleton, so only the first activity created
        // configures it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        }
    }

    public void showProgress() {
        if (m_progressDialog == null) {
            m_progressDialog = new ProgressDialog(this);
            m_progressDialog.setCancelable(false);
        }
        // Skips a second show while the dialog is up, and skips showing once the activity is
        // finishing.
        if (!m_progressDialog.isShowing() && !isFinishing()) {
            m_progressDialog.show();
        }
    }

    public void hideProgress() {
        if (m_progressDialog != null && m_progressDialog.isShowing()) {
            m_progressDialog.dismiss();
        }
    }

    /**
     * @param packageName package of the app
     * @return whether the app is installed on the device
     */
    public boolean appInstalledOrNot(String packageName) {
        try {
            // The lookup throws NameNotFoundException for an unknown package, which becomes false.
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
