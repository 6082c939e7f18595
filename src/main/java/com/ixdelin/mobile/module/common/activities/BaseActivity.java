package com.ixdelin.mobile.module.common.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The base of the app's screens (ShareHelper shares through it): the action bar's up arrow goes
 * back; runtime permissions are asked for before what needs them.
 */
public class BaseActivity extends AppCompatActivity {

    /** What locating needs. */
    protected static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private Runnable onPermissionsAnswered;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs then at once when every permission is granted; otherwise asks the user for them and runs
     * then once the user has answered (what a denied permission stops reports its own error).
     */
    protected void withPermissions(String[] permissions, Runnable then) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                onPermissionsAnswered = then;
                ActivityCompat.requestPermissions(this, permissions, 1);
                return;
            }
        }
        then.run();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (onPermissionsAnswered != null) {
            onPermissionsAnswered.run();
            onPermissionsAnswered = null;
        }
    }
}
