/*
 * A field-less event that MainActivity posts when it enters the game.
 */
package org.egret.java.MahjongAndroid.events;

public class UpdateActivityFinishEvent {
}
