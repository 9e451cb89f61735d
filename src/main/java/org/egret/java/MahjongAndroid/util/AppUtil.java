/*
 * Reads this app's version name and code from the package manager. When the package is not found
 * it falls back to an empty string or 0. toDirName maps a game url to a folder name by hashing it.
 */
package org.egret.java.MahjongAndroid.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtil {

    private static PackageInfo getPackageInfo(Context context) throws PackageManager.NameNotFoundException {
        // Flags 0 asks for the basic PackageInfo, which already holds both version fields.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static String getVersionName(Context context) {
        try {
            return getPackageInfo(context).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return getPackageInfo(context).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The folder name of a game url.
     */
    public static String toDirName(String url) {
        // The same url always gives the same name, so a game's folder can be found again on later
        // runs.
        return Md5Util.md5(url);
    }
}
