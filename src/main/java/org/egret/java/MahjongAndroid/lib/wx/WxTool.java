package org.egret.java.MahjongAndroid.lib.wx;

import a.d.a.a.e.b_2;
import a.d.a.a.f.c_2;
import a.d.a.a.f.f;

import android.content.Context;
import android.util.Log;

import org.egret.java.MahjongAndroid.MessageHolder;

public class WxTool {
    private Context mContext;
    private c_2 wxapi;
    private static final String TAG = "WxTool";

    /**
     * Throws until init has run. isInstallWx, login and pay read wxapi directly and throw
     * NullPointerException instead.
     */
    public c_2 getWxapi() {
        if(wxapi == null) {
            throw new IllegalArgumentException("WxTool使用前需要调用init方法");
        }
        return wxapi;
    }

    public void init(Context mContext){
        this.mContext = mContext;
        wxapi = f.b(mContext, MessageHolder.WX_APP_ID, false);
    }

    public boolean isInstallWx(){
        return wxapi.a();
    }

    public void login(){
        a.d.a.a.d.c_2 req = new a.d.a.a.d.c_2();
        req.c = "snsapi_userinfo";
        req.d = "none";
        // Only the return value is logged. The result of the login itself is delivered later to
        // WXEntryActivity.onResp.
        boolean success = wxapi.b(req);
        Log.e(TAG,"wx send login req return: " + success);
    }

    public void pay(String appid, String partnerid, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign){
        // Any exception is logged and swallowed, so the caller cannot tell that the request
        // failed.
        try {
            b_2 req = new b_2();
            req.c = appid;
            req.d = partnerid;
            req.e = prepayId;
            req.h = packageValue;
            req.f = nonceStr;
            req.g = timeStamp;
            req.i = sign;
            boolean success = wxapi.b(req);
            Log.e(TAG, "wx send pay req return: " + success);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }
}
