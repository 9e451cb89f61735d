package org.egret.java.MahjongAndroid.lib.wx;

import a.d.a.a.b.a_2;
import a.d.a.a.b.b_2;
import a.d.a.a.f.c_2;
import a.d.a.a.f.d;
import a.d.a.a.f.f;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.egret.java.MahjongAndroid.MessageHolder;

public class WXPayEntryActivity extends Activity implements d {

    private c_2 api;

    private static final String TAG = "WXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = f.a(this, MessageHolder.WX_APP_ID);
        api.c(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.c(intent, this);
    }

    @Override
    public void onReq(a_2 req) {

    }

    @Override
    public void onResp(b_2 resp) {
        // pay response
        if(resp.b() == 5) {
            // Code 0 posts true. Every other code posts false, and -2 is told apart only in the
            // log.
            if (resp.a_5 == 0) {
                Log.e(TAG, "微信支付成功");
                org.greenrobot.eventbus.EventBus.c().k(new WxEvent("pay",true));
            } else if (resp.a_5 == -2) {
                Log.e(TAG, "微信取消支付");
                org.greenrobot.eventbus.EventBus.c().k(new WxEvent("pay",false));
            } else {
                Log.e(TAG, "微信 签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等");
                org.greenrobot.eventbus.EventBus.c().k(new WxEvent("pay",false));
            }
        }
        // Runs even when resp.b() is not 5, which posts no event but still closes the activity.
        finish();
    }
}
