/*
 * Carries a config JSON and a type code. MainActivity posts it with type 3 after the update tip
 * closes.
 */
package org.egret.java.MahjongAndroid.events;

import com.alibaba.fastjson.JSONObject;

public class AnalysisConfigEvent {
    public final JSONObject configJson;
    public final int type;

    public AnalysisConfigEvent(JSONObject configJson, int type) {
        this.configJson = configJson;
        this.type = type;
    }
}
