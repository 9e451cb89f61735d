package org.egret.java.MahjongAndroid.lib.wx;

import a.d.a.a.b.a_2;
import a.d.a.a.b.b_2;
import a.d.a.a.c.o;
import a.d.a.a.f.c_2;
import a.d.a.a.f.d;
import a.d.a.a.f.f;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.egret.java.MahjongAndroid.MessageHolder;

public class WXEntryActivity extends Activity implements d {

    private c_2 api;

    private static final String TAG = "WXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = f.a(this, MessageHolder.WX_APP_ID);
        Log.e(TAG, api.d(MessageHolder.WX_APP_ID) + "WXEntryActivity注册appId");
        api.c(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent() returns this newest one and not the one
        // that started the activity.
        setIntent(intent);
        api.c(intent, this);
    }

    @Override
    public void onReq(a_2 req) {

    }

    @Override
    public void onResp(b_2 resp) {
        Log.e(TAG, "收到微信回复" + resp.a_5 + ",resp.getType:" + resp.b());
        // Starting value 2 is what a share reply with code -4 posts. Share mapping: 0 or any
        // unlisted code gives 0, -2 gives 1, -4 keeps 2.
        int errCode = 2;
        switch (resp.b()) {
            // login response (any type other than share and mini program)
            default:
                switch (resp.a_5) {
                    case 0:
                        // This cast must hold for every resp.b() value not listed below, or it
                        // throws ClassCastException before finish() runs.
                        a.d.a.a.d.d sendAuthResp = (a.d.a.a.d.d) resp;
                        Log.e(TAG, "wx login code --> " + ((a.d.a.a.d.d) resp).e);
                        org.greenrobot.eventbus.EventBus.c().k(new WxEvent("login", sendAuthResp.e));
                        break;
                    // Codes -2, -4 and any other non-zero code post no event, so listeners get
                    // nothing for a failed login.
                    case -2:
                        Log.e(TAG, "用户取消授权登陆");
                        break;
                    case -4:
                        Log.e(TAG, "用户拒绝授权");
                        break;
                }
                break;
            // share response
            case 2:
                try {
                    switch (resp.a_5) {
                        case 0:
                            errCode = 0;
                            Log.e(TAG, "分享成功");
                            break;
                        case -4:
                            Log.e(TAG, "分享被拒绝");
                            break;
                        case -2:
                            errCode = 1;
                            Log.e(TAG, "取消分享");
                            break;
                        default:
                            errCode = 0;
                    }
                    // Posted for every share reply, so listeners always get exactly one "share"
                    // event per reply.
                    org.greenrobot.eventbus.EventBus.c().k(new WxEvent("share", errCode));
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
                break;
            // mini program launch response
            case 19:
                o launch = (o) resp;
                String extMsg = launch.e;
                // A null extMsg is replaced with "", so the event never carries null.
                org.greenrobot.eventbus.EventBus.c().k(new WxEvent("launchWxMiniGame", extMsg != null ? extMsg : ""));
                break;
        }
        // Runs for every reply, handled or not, so this activity never stays open after a reply.
        finish();
    }
}
