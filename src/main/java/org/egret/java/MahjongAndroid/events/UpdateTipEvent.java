/*
 * Carries the config JSON from which MainActivity builds the update tip.
 */
package org.egret.java.MahjongAndroid.events;

import com.alibaba.fastjson.JSONObject;

public class UpdateTipEvent {
    public final JSONObject configJson;

    public UpdateTipEvent(JSONObject configJson) {
        this.configJson = configJson;
    }
}
