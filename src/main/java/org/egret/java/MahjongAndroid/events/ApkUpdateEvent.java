/*
 * Holds the current and newer app version names and the download url, which MainActivity passes to
 * VersionUpdateActivity.
 */
package org.egret.java.MahjongAndroid.events;

public class ApkUpdateEvent {
    public final String version;
    public final String newVersion;
    public final String downUrl;

    public ApkUpdateEvent(String version, String newVersion, String downUrl) {
        this.version = version;
        this.newVersion = newVersion;
        this.downUrl = downUrl;
    }
}
