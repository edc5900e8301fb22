package com.dorterel.otto.util;

import android.content.pm.PackageManager;

public abstract class PermissionUtil {

    /**
     * Check that all given permissions have been granted by verifying that each entry in the
     * given array is of the value {@link PackageManager#PERMISSION_GRANTED}.
     *
     * @see android.app.Activity#onRequestPermissionsResult(int, String[], int[])
     */
    public static boolean verifyPermissions(int[] grantResults) {

        boolean retval = false;
        // An empty result array yields false, so a request with no results never counts as
        // granted.
        if (grantResults.length >= 1) {
            retval = true;
            for (int result : grantResults) {
                // The first entry that is not granted returns false at once.
                if (result != PackageManager.PERMISSION_GRANTED) {
                    retval = false;
                    return retval;
                }
            }
        }

        return retval;
    }
}
