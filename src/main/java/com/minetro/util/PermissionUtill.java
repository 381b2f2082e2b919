/*
 * Checks that the app holds every one of the given runtime permissions.
 */
package com.minetro.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionUtill {

    /**
     * True when every permission is granted (always before Android 6).
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Before API 23, or with a null context or permission list, the answer is true. An empty
        // list also passes. The first denied permission stops the loop with false.
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
