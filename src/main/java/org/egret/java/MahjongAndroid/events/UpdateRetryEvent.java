/*
 * An event carrying a single action string, set at construction.
 */
package org.egret.java.MahjongAndroid.events;

public class UpdateRetryEvent {
    public final String action;

    public UpdateRetryEvent(String action) {
        this.action = action;
    }
}
