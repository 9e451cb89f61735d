/*
 * Requests Android runtime permissions from an Activity and reports the outcome through a
 * callback. A request stores its code and callback in static fields and asks the system only for
 * permissions not yet granted. It then either calls back at once when nothing is missing, or waits
 * for the Activity to forward its onRequestPermissionsResult here. Only one request can be
 * pending, because each new request overwrites the stored code and callback.
 */
package org.egret.java.MahjongAndroid.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * Subclasses must live in this package because showRationale is package-private. When a
     * handler is given, it takes over and this class does not show the system dialog.
     */
    public static abstract class RationaleHandler {
        /**
         * Handle your UI showing some info to user for why this permission is needed
         *
         * @param context         context
         * @param requestCode     requestCode for requestPermissions
         * @param rationalePerms  denied perms that should show a reason info
         */
        abstract void showRationale(Context context, int requestCode, String[] rationalePerms);
    }


    public interface PermissionCallback {
        void onPermissionsGranted();

        /**
         * @param deniedPerms All denied permissions, may contains more than user denied
         */
        void onPermissionsDenied(String[] deniedPerms);
    }

    /**
     * Shared by requestPermissionsWithRationale and onRequestPermissionsResult. -1 means no
     * request has been made, and these fields are not reset after a result.
     */
    private static PermissionCallback pendingCallback;
    private static int pendingRequestCode = -1;

    /**
     * Returns true as soon as one permission needs no rationale and false for an empty list. Below
     * Android M it is true for any non-empty list.
     */
    public static boolean hasPermissionWithoutRationale(Context ctx, String...perms) {
        for (String perm: perms) {
            if (!shouldShowRationale(ctx, perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches the result by request code, then re-checks every listed permission with
     * checkSelfPermission instead of reading grantResults, so a permission granted elsewhere still
     * counts as granted.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (pendingRequestCode != -1 && requestCode == pendingRequestCode) {
            if (null != pendingCallback) {
                String[] deniedPerms = getDeniedPermissions(activity, permissions);
                if (deniedPerms.length > 0) {
                    pendingCallback.onPermissionsDenied(deniedPerms);
                } else {
                    pendingCallback.onPermissionsGranted();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Context activity, int requestCode, String[] perms, PermissionCallback cb) {
        requestPermissionsWithRationale(activity, requestCode, perms, cb, null);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissionsWithRationale(Context context, int requestCode, String[] perms, PermissionCallback cb, RationaleHandler rationaleHandler) {
        // The check comes first, so a non-Activity Context throws before any pending state is
        // changed.
        if (!(context instanceof Activity)) {
            throw new RuntimeException("Context must be an Activity");
        }
        pendingRequestCode = requestCode;
        pendingCallback = cb;
        String[] deniedPerms = getDeniedPermissions(context, perms);
        if (deniedPerms.length > 0) {
            if (shouldShowRationale(context, deniedPerms)) {
                if (rationaleHandler != null) {
                    rationaleHandler.showRationale(context, requestCode, deniedPerms);
                } else {
                    ((Activity) context).requestPermissions(deniedPerms, requestCode);
                }
            } else {
                ((Activity) context).requestPermissions(deniedPerms, requestCode);
            }
        } else if (null != pendingCallback){
            pendingCallback.onPermissionsGranted();
        }
    }

    private static String[] getDeniedPermissions(Context ctx, String[] perms) {
        List<String> deniedList = new ArrayList<>();
        for (String permission: perms) {
            if (ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_DENIED) {
                deniedList.add(permission);
            }
        }
        String[] deniedPerms = new String[deniedList.size()];
        return deniedList.toArray(deniedPerms);
    }

    private static boolean shouldShowRationale(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        for (String perm : perms) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, perm)) {
                return true;
            }
        }
        return false;
    }
}
