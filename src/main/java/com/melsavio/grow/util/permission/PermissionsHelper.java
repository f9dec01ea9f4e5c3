/*
 * True only when the context's app holds the permission right now; a denied permission, including
 * one the user has not yet answered, gives false.
 */
package com.melsavio.grow.util.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsHelper {

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
