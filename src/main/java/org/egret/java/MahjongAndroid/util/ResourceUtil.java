/*
 * Resolves a resource ID from its type and name within the app's own package; getIdentifier
 * returns 0 when nothing matches.
 */
package org.egret.java.MahjongAndroid.util;

import android.content.Context;

public class ResourceUtil {

    public static int getResourceId(Context context, String type, String name) {
        return lookupIdentifier(context, name, type);
    }

    private static int lookupIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
