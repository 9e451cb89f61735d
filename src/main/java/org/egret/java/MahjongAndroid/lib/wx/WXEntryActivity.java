/*
 * Receives the WeChat SDK's callbacks for login, share and mini-program launch. It turns each
 * response into a WxEvent posted on the default EventBus, then closes itself. The SDK starts the
 * activity with an intent, and api.handleIntent decodes that intent and calls back into onResp.
 * Each response type takes one branch of the switch in onResp, and finish() runs after whichever
 * branch was taken.
 */
package org.egret.java.MahjongAndroid.lib.wx;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.egret.java.MahjongAndroid.MessageHolder;
import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    private static final String TAG = "WXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api must exist before handleIntent below, since handleIntent is what calls back into
        // onReq or onResp.
        api = WXAPIFactory.createWXAPI(this, MessageHolder.WX_APP_ID);
        // registerApp reports whether registering the app id succeeded; the result is only logged,
        // and handleIntent runs either way.
        Log.e(TAG, api.registerApp(MessageHolder.WX_APP_ID) + "WXEntryActivity注册appId");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this newer intent instead of the one that
        // created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e(TAG, "收到微信回复" + resp.errCode + ",resp.getType:" + resp.getType());
        // Starting value used only by the share branch; it stays 2 when the share was refused
        // (errCode -4).
        int errCode = 2;
        switch (resp.getType()) {
            // login response (any type other than share and mini program)
            default:
                // Only errCode 0 posts a login event; -2 and -4 are only logged and any other code
                // is ignored, so subscribers get no event for a failed login.
                switch (resp.errCode) {
                    case 0:
                        // This cast must hold for every resp.getType() value not listed below, or it
                        // throws ClassCastException before finish() runs.
                        SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
                        Log.e(TAG, "wx login code --> " + sendAuthResp.code);
                        EventBus.getDefault().post(new WxEvent("login", sendAuthResp.code));
                        break;
                    case -2:
                        Log.e(TAG, "用户取消授权登陆");
                        break;
                    case -4:
                        Log.e(TAG, "用户拒绝授权");
                        break;
                }
                break;
            // share response
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                try {
                    // Maps the SDK error code to the event value: 0 gives 0, -2 gives 1, -4 keeps
                    // 2, and any other code also gives 0, so an unknown code is reported the same
                    // way as success.
                    switch (resp.errCode) {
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
                    EventBus.getDefault().post(new WxEvent("share", errCode));
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
                break;
            // mini program launch response
            case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
                WXLaunchMiniProgram.Resp launch = (WXLaunchMiniProgram.Resp) resp;
                String extMsg = launch.extMsg;
                // A null extMsg is replaced by the empty string, so subscribers never receive null
                // here.
                EventBus.getDefault().post(new WxEvent("launchWxMiniGame", extMsg != null ? extMsg : ""));
                break;
        }
        // Reached after every branch, so the activity closes once each response has been handled.
        finish();
    }
}
