/*
 * Carries a progress count and its maximum, both as long values.
 */
package org.egret.java.MahjongAndroid.events;

public class UpdateProgressEvent {
    public final long max;
    public final long progress;

    public UpdateProgressEvent(long max, long progress) {
        this.max = max;
        this.progress = progress;
    }
}
