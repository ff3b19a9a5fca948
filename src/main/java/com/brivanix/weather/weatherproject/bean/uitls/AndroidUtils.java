/*
 * Tests whether a package is installed by asking PackageManager for its info, and takes
 * NameNotFoundException as the answer no.
 */
package com.brivanix.weather.weatherproject.bean.uitls;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidUtils {
    /** Whether the package is installed on this phone. */
    public static boolean isExistAPP(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
