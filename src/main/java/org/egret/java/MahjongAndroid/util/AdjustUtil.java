/*
 * Static wrapper over the Adjust SDK that starts it with a token, forwards pause and resume, and
 * tracks plain and revenue events. The token lives in a static field, so the SDK is configured
 * once per process for each distinct token.
 */
package org.egret.java.MahjongAndroid.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

public final class AdjustUtil {
    private static boolean initialized;
    private static String token;

    public static String getAdid() {
        return Adjust.getAdid();
    }

    public static String getTrackerName() {
        AdjustAttribution attribution = Adjust.getAttribution();
        // Returns the empty string when no attribution is known yet, so callers never get null.
        return attribution != null ? attribution.trackerName : "";
    }

    public static void init(Context context, String adjustToken) {
        if (!TextUtils.isEmpty(adjustToken)) {
            // A repeated call with the same token does nothing. A different token configures the
            // SDK again: init with "a" and then "a" calls onCreate once, and a later "b" calls it
            // a second time.
            if (!adjustToken.equals(token)) {
                token = adjustToken;
                initialized = false;
                String environment = "production";
                AdjustConfig config = new AdjustConfig(context, token, environment);
                config.setLogLevel(LogLevel.SUPRESS);
                Adjust.onCreate(config);
                initialized = true;
            }
        } else {
            Log.e("AdjustUtil", "adjust token为空！！！");
        }
    }

    public static void onPause() {
        Adjust.onPause();
    }

    public static void onResume() {
        Adjust.onResume();
    }

    public static void trackEvent(String eventToken) {
        AdjustEvent event = new AdjustEvent(eventToken);
        Adjust.trackEvent(event);
    }

    public static void trackRevenueEvent(String eventToken, float price, String sku) {
        AdjustEvent event = new AdjustEvent(eventToken);
        // The currency is fixed, so price must already be in that currency; the sku is attached as
        // the order id only when it is non-empty.
        event.setRevenue(price, "INR");
        if (!TextUtils.isEmpty(sku)){
            event.setOrderId(sku);
        }
        Adjust.trackEvent(event);
    }
}
