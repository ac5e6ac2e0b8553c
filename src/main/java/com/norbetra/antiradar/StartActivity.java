package com.norbetra.antiradar;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norbetra.antiradar.util.AppPreferences;
import com.norbetra.antiradar.util.SystemHelper;

import storagedialog.StoragePermissionDetailsDialog;
import storagedialog.StoragePermissionDialog;

/**
 * The launcher: makes sure storage access is granted, asking with the storage dialogs when it is
 * not, then opens MainActivity with this intent's extras and finishes.
 */
public class StartActivity extends AppCompatActivity {

    private static final int REQUEST_STORAGE = 1;

    /**
     * Static, so other screens read it without a reference to this activity; it lasts as long as
     * the process.
     */
    private static boolean firstStart;

    /**
     * True when the current launch is the first one since the app was installed.
     */
    public static boolean isFirstStart() {
        return firstStart;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Decided and counted once per launch; a recreation keeps the value.
        if (savedInstanceState == null) {
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            // Written back as false at once, so only the very first launch of the install reads
            // true.
            firstStart = preferences.getBoolean("firstStart", true);
            preferences.edit().putBoolean("firstStart", false).apply();
            AppPreferences.countAppSession();
        }

        if (hasStoragePermission()) {
            startMain();
        } else if (StoragePermissionDialog.findDialog(this) == null && StoragePermissionDetailsDialog.findDialog(this) == null) {
            // Shown only if neither dialog is already showing, so a dialog restored after a
            // recreation is not shown twice.
            StoragePermissionDialog.showDialog(this, REQUEST_STORAGE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the app's system settings page with storage granted.
        if (StoragePermissionDetailsDialog.findDialog(this) != null && hasStoragePermission()) {
            // Only while the details dialog is up, that is, after the user was sent to the system
            // settings page.
            startMain();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STORAGE) {
            return;
        }

        if (hasStoragePermission()) {
            startMain();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The rationale check is true after a plain denial; after "don't ask again" it is
            // false and the else branch runs.
            StoragePermissionDialog.showDialog(this, REQUEST_STORAGE);
        } else {
            // Denied for good: only the system settings page can grant it now.
            StoragePermissionDetailsDialog.showDialog(this);
        }
    }

    private boolean hasStoragePermission() {
        // When isFeatureAvailable is true, the runtime permission is not checked at all.
        return SystemHelper.isFeatureAvailable()
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void startMain() {
        Intent intent = MainActivity.createMainIntent();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Forwards every extra this launch came with.
            intent.putExtras(extras);
        }
        startActivity(intent);
        // Finished so that going back from MainActivity does not return to this screen.
        finish();
    }
}
