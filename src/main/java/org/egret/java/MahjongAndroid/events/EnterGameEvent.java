/*
 * Holds configMd5 and the config JSON. MainActivity saves the MD5 and opens the page from
 * update_url.
 */
package org.egret.java.MahjongAndroid.events;

import com.alibaba.fastjson.JSONObject;

public class EnterGameEvent {
    public final String configMd5;
    public final JSONObject configJson;

    public EnterGameEvent(String configMd5, JSONObject configJson) {
        this.configMd5 = configMd5;
        this.configJson = configJson;
    }
}
