package org.egret.java.MahjongAndroid;

/**
 * Values shared between the app's parts and the game.
 */
public class MessageHolder {
    // The WeChat app id; a setting of this build, to be set to the id WeChat gives.
    public static final String WX_APP_ID = "wx_app_id";

    // The last message for the game, replaced by each newer one.
    public static volatile String pendingMessage;
}
