/*
 * Reads and writes small pieces of app state in one private SharedPreferences file named
 * "localSave": referrer click and update times and URL, an instant-experience flag, install time,
 * app and game versions, user identifiers, logging settings and a config digest string. Each
 * method opens the file again through the Context and touches a single key, so a getter and its
 * setter must spell that key the same way. Getters return a fixed default when the key has never
 * been written. Setters write through commit, which blocks the caller until the value is
 * persisted.
 */
package org.egret.java.MahjongAndroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.egret.java.MahjongAndroid.AppConfig;

public class AppPrefs {

    /**
     * Defaults to false, so the flag reads as unset on a fresh install or after app data is
     * cleared.
     */
    public static boolean isInstantExperienceLaunched(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        return preferences.getBoolean("instantExperienceLaunched",false);
    }

    /**
     * Returns 0 when no click time has been stored, which a caller cannot tell apart from a stored
     * value of 0.
     */
    public static long getReferrerClickTime(Context context){
        SharedPreferences preferences= context.getSharedPreferences("localSave",Context.MODE_PRIVATE);
        return preferences.getLong("referrerClickTime", 0l);
    }

    public static long getReferrerUpdateTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",Context.MODE_PRIVATE);
        return preferences.getLong("referrerUpdateTime",0l);
    }

    /**
     * Empty string, not null, when nothing is stored.
     */
    public static String getReferrerUrl(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",Context.MODE_PRIVATE);
        return preferences.getString("referrerUrl","");
    }

    /**
     * commit persists synchronously on the calling thread before returning, and every setter in
     * this class does the same.
     */
    public static void setReferrerClickTime(Context context,long referrerClickTime) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("referrerClickTime",referrerClickTime);
        editor.commit();
    }

    public static void setReferrerUpdateTime(Context context, long referrerUpdateTime) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("referrerUpdateTime",referrerUpdateTime);
        editor.commit();
    }

    /**
     * Under SharedPreferences rules a null referrerUrl acts as a removal of the key, so the getter
     * then returns its empty default.
     */
    public static void setReferrerUrl(Context context, String referrerUrl) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("referrerUrl",referrerUrl);
        editor.commit();
    }

    /**
     * Stores the flag that isInstantExperienceLaunched reads; it stays until overwritten or app
     * data is cleared.
     */
    public static void setInstantExperienceLaunched(Context context, boolean run) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("instantExperienceLaunched", run);
        editor.commit();
    }

    /**
     * 0 means no install time has been recorded yet.
     */
    public static long getAppInstallTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        return preferences.getLong("appInstallTime",0);
    }

    public static void setAppInstallTime(Context context, long installTime) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("appInstallTime", installTime);
        editor.commit();
    }

    /**
     * Stored under "APP_VERSION", separate from the game version keys below; empty when never set.
     */
    public static String getAppVersion(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        return preferences.getString("APP_VERSION", "");
    }

    public static void setAppVersion(Context context, String version) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("APP_VERSION", version);
        editor.commit();
    }

    public static String getUserOaid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        return preferences.getString("user_oaid", "");
    }

    public static void setUserOaid(Context context, String userOaid) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_oaid", userOaid);
        editor.commit();
    }

    /**
     * Prefers a non-empty "GAME_VERSION_NEW" value and falls back to the version held by the
     * AppConfig singleton when it is missing or empty. Example: with nothing stored the result is
     * AppConfig's value, while a stored "2" gives "2".
     */
    public static String getGameVersionOrDefault(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        String newGameVersion = preferences.getString("GAME_VERSION_NEW", "");
        if (TextUtils.isEmpty(newGameVersion)) {
            return AppConfig.getInstance().getGameVersion();
        }
        return newGameVersion;
    }

    /**
     * Raw stored value with no fallback, so callers get an empty string before the first
     * successful setGameVersionNew.
     */
    public static String getGameVersionNew(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        String newGameVersion = preferences.getString("GAME_VERSION_NEW", "");
        return newGameVersion;
    }

    /**
     * Null or empty versions are ignored, so this method can never clear a stored game version and
     * the old value stays.
     */
    public static void setGameVersionNew(Context context, String gameVersion) {
        if (TextUtils.isEmpty(gameVersion)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("GAME_VERSION_NEW", gameVersion);
        editor.commit();
    }


    public static String getUserId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        return preferences.getString("user_id", "");
    }

    /**
     * As with the other string setters, passing null removes the key and the getter then returns
     * empty.
     */
    public static void setUserId(Context context, String userId) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("user_id", userId);
        editor.commit();
    }

    /**
     * Logging switch stored as an int; defaults to 1 when never set.
     */
    public static int getLogOpen(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        return preferences.getInt("log_open", 1);
    }

    /**
     * 获取log文件的大小
     */
    public static long getLogSize(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        // Default is 1 * 1024 = 1024 when no size has been stored.
        return preferences.getLong("log_size", 1 * 1024);
    }

    /**
     * 获取保存文件的个数
     */
    public static int getLogNum(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        // Defaults to 5 files when unset.
        return preferences.getInt("log_num", 5);
    }

    /**
     * Overwrites the int read by getLogOpen; no range check is made, so any int is stored as
     * given.
     */
    public static void setLogOpen(Context context, int logOpen) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("log_open", logOpen);
        editor.commit();
    }

    public static void setLogSize(Context context, long logSize) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("log_size", logSize);
        editor.commit();
    }

    public static void setLogNum(Context context, int logNum) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("log_num", logNum);
        editor.commit();
    }

    /**
     * Returns the string last passed to setConfigMd5, or empty when none was stored.
     */
    public static String getConfigMd5(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        return preferences.getString("CONFIG_MD5","");
    }

    public static void setConfigMd5(Context context, String md5) {
        SharedPreferences preferences = context.getSharedPreferences("localSave",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("CONFIG_MD5", md5);
        editor.commit();
    }
}
