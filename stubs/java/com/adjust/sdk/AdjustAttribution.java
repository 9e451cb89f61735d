// Stand-in for the Adjust SDK: an attribution as the service would give it.
package com.adjust.sdk;

public class AdjustAttribution {
    public String trackerName;
}
