/*
 * Wraps a WeChat API object to check whether WeChat is installed and to send login and payment
 * requests. init must run first. The responses do not come back here; they arrive later in
 * WXEntryActivity and WXPayEntryActivity, which post them as WxEvents.
 */
package org.egret.java.MahjongAndroid.lib.wx;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import android.content.Context;
import android.util.Log;

import org.egret.java.MahjongAndroid.MessageHolder;

public class WxTool {
    private Context mContext;
    private IWXAPI wxapi;
    private static final String TAG = "WxTool";

    /**
     * Only this getter checks for a missing init; isInstallWx, login and pay read wxapi directly,
     * so init must have run before any of them.
     */
    public IWXAPI getWxapi() {
        if(wxapi == null) {
            throw new IllegalArgumentException("WxTool使用前需要调用init方法");
        }
        return wxapi;
    }

    public void init(Context mContext){
        this.mContext = mContext;
        wxapi = WXAPIFactory.createWXAPI(mContext, MessageHolder.WX_APP_ID, false);
    }

    public boolean isInstallWx(){
        return wxapi.isWXAppInstalled();
    }

    public void login(){
        SendAuth.Req req = new SendAuth.Req();
        // The scope asks for user-info authorization; the fixed state value is not read by
        // WXEntryActivity when the response arrives.
        req.scope = "snsapi_userinfo";
        req.state = "none";
        // A true result only means the request was handed to WeChat; the login code arrives later
        // through WXEntryActivity.onResp.
        boolean success = wxapi.sendReq(req);
        Log.e(TAG,"wx send login req return: " + success);
    }

    public void pay(String appid, String partnerid, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign){
        try {
            PayReq req = new PayReq();
            req.appId = appid;
            req.partnerId = partnerid;
            req.prepayId = prepayId;
            req.packageValue = packageValue;
            req.nonceStr = nonceStr;
            req.timeStamp = timeStamp;
            req.sign = sign;
            // All fields are sent as the caller gave them, with no checks here; the payment
            // outcome arrives later in WXPayEntryActivity.
            boolean success = wxapi.sendReq(req);
            Log.e(TAG, "wx send pay req return: " + success);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
}
