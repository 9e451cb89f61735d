/*
 * Holds the url of a game zip that MainActivity downloads and unpacks.
 */
package org.egret.java.MahjongAndroid.events;

public class FalsePackageEvent {
    public final String gameUrl;

    public FalsePackageEvent(String gameUrl) {
        this.gameUrl = gameUrl;
    }
}
