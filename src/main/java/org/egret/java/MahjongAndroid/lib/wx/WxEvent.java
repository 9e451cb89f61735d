package org.egret.java.MahjongAndroid.lib.wx;

/**
 * A WeChat reply for the game: its type ("login", "share", "launchWxMiniGame", "pay") and its data.
 */
public class WxEvent {
    public final String type;
    public final Object data;

    public WxEvent(String type, Object data) {
        this.type = type;
        this.data = data;
    }
}
