/*
 * Receives WeChat payment results and closes itself afterwards. It posts a "pay" WxEvent with true
 * only for errCode 0 and false for every other code. The SDK starts it with an intent, which
 * handleIntent decodes and hands to onResp.
 */
package org.egret.java.MahjongAndroid.lib.wx;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.egret.java.MahjongAndroid.MessageHolder;
import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    private static final String TAG = "WXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, MessageHolder.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // The newer intent is stored before it is handled, so getIntent() matches the response
        // being processed.
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // pay response
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Cancellation (-2) and every other error both post false; they differ only in their
            // log message, so subscribers cannot tell them apart.
            if (resp.errCode == 0) {
                Log.e(TAG, "微信支付成功");
                EventBus.getDefault().post(new WxEvent("pay",true));
            } else if (resp.errCode == -2) {
                Log.e(TAG, "微信取消支付");
                EventBus.getDefault().post(new WxEvent("pay",false));
            } else {
                Log.e(TAG, "微信 签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等");
                EventBus.getDefault().post(new WxEvent("pay",false));
            }
        }
        // Runs even when resp.getType() is not COMMAND_PAY_BY_WX, which posts no event but still closes the activity.
        finish();
    }
}
