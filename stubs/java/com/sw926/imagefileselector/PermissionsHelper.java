// Stand-in for PermissionsHelper of com.sw926.imagefileselector (ImageFileSelector, not served
// here): the storage permission needed to write files such as exports into shared storage.
package com.sw926.imagefileselector;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsHelper {

    /**
     * From Android 11 (API 30) on, WRITE_EXTERNAL_STORAGE grants nothing: an app creates its own
     * files in shared folders such as Download without it, so there is nothing to ask for.
     */
    private static final int LAST_SDK_WITH_STORAGE_PERMISSION = 29;

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private PermissionsHelper() {
    }

    public static boolean isHavePermission(Context context) {
        if (Build.VERSION.SDK_INT > LAST_SDK_WITH_STORAGE_PERMISSION) {
            return true;
        }
        for (String permission : STORAGE_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the storage permission unless it is held; the answer goes to the activity's
     * onRequestPermissionsResult with requestCode.
     */
    public static void checkAndRequestPermission(Activity activity, int requestCode) {
        if (!isHavePermission(activity)) {
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, requestCode);
        }
    }
}
