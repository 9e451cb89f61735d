// Stand-in for the Adjust SDK (an ad-attribution service that can't be had here): it keeps
// what the app gives it and sends nothing anywhere.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static AdjustConfig config;
    public static boolean resumed;
    public static final List<AdjustEvent> events = new ArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    // No attribution service answers here, so there is no device id nor attribution.
    public static String getAdid() {
        return null;
    }

    public static AdjustAttribution getAttribution() {
        return null;
    }
}
