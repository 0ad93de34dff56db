/*
 * A base activity that screens extend to ask for runtime permissions through one callback object.
 * askCompactPermissions asks only for the permissions not yet held. The system's answer arrives in
 * onRequestPermissionsResult, which calls exactly one callback method. openSettingsApp opens this
 * app's settings page, where a permission denied for good can still be granted.
 */
package com.nortalia.friendsearch.permissionhelper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and reports granted, denied, or denied for good (the system will
 * not ask again).
 */
public class ActivityManagePermission extends AppCompatActivity {
    private static final int REQUEST_PERMISSIONS = 100;
    /**
     * Overwritten by each askCompactPermissions call, so only the latest request's callback hears
     * the answer.
     */
    private PermissionResult permissionResult;

    public void askCompactPermissions(String[] permissions, PermissionResult result) {
        permissionResult = result;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When every permission is already held, no dialog opens and permissionGranted runs
        // synchronously, before this method returns.
        if (missing.isEmpty()) {
            result.permissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS || permissionResult == null) {
            return;
        }
        // An interrupted request comes back with no results: nothing was granted.
        boolean denied = grantResults.length == 0;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // A denial whose rationale flag is false counts as denied for good and ends the
                // loop at once, even if an earlier permission was only denied. For example, denied
                // with rationale true followed by denied with rationale false gives
                // permissionForeverDenied alone.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    permissionResult.permissionForeverDenied();
                    return;
                }
                denied = true;
            }
        }
        if (denied) {
            permissionResult.permissionDenied();
        } else {
            permissionResult.permissionGranted();
        }
    }

    public void openSettingsApp(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
