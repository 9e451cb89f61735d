/*
 * Checks how the two SDK callback activities turn replies into WxEvent posts on the default
 * EventBus, and that WxTool's calls return when the client app is absent. The test object
 * subscribes to EventBus around each test and records every event as "type:data". The string form
 * of that one list therefore shows exactly what a reply posted, and an empty reply shows as "[]".
 */
package org.egret.java.MahjongAndroid.lib.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WxTest {
    /**
     * Filled by onEvent, and cleared by reply just before each onResp call.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(WxEvent event) {
        events.add(event.type + ":" + event.data);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Creates and sets up the activity, clears events, feeds one reply and compares the recorded
     * list. Every reply, whether it posts or not, must finish the activity.
     */
    private <T extends Activity & IWXAPIEventHandler> void reply(Class<T> type, BaseResp resp, String expected) {
        T activity = Robolectric.buildActivity(type).setup().get();
        events.clear();
        activity.onResp(resp);
        assertEquals(expected, events.toString());
        assertTrue(activity.isFinishing());
    }

    /**
     * Sets errCode and returns the same object, so a reply can be built in one expression.
     */
    private static <T extends BaseResp> T resp(T resp, int errCode) {
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void wxTool_withoutWeChatInstalled() {
        WxTool tool = new WxTool();
        tool.init(RuntimeEnvironment.getApplication());
        // No client app is installed under Robolectric, so isInstallWx is false. Login and pay
        // must then return without throwing.
        assertFalse(tool.isInstallWx());
        tool.login();
        tool.pay("app", "partner", "prepay", "Sign=WXPay", "nonce", "1", "sign");
    }

    @Test
    public void loginReply_postsCodeOnSuccessOnly() {
        SendAuth.Resp ok = resp(new SendAuth.Resp(), 0);
        ok.code = "code1";
        reply(WXEntryActivity.class, ok, "[login:code1]");
        // Only errCode 0 posts the login code, while -2 and -4 post nothing.
        reply(WXEntryActivity.class, resp(new SendAuth.Resp(), -2), "[]");
        reply(WXEntryActivity.class, resp(new SendAuth.Resp(), -4), "[]");
    }

    @Test
    public void shareReply_mapsCodes() {
        // Share codes map as 0 to 0, -2 to 1 and -4 to 2, and -5 falls back to 0.
        reply(WXEntryActivity.class, resp(new SendMessageToWX.Resp(), 0), "[share:0]");
        reply(WXEntryActivity.class, resp(new SendMessageToWX.Resp(), -2), "[share:1]");
        reply(WXEntryActivity.class, resp(new SendMessageToWX.Resp(), -4), "[share:2]");
        reply(WXEntryActivity.class, resp(new SendMessageToWX.Resp(), -5), "[share:0]");
    }

    @Test
    public void miniProgramReply_postsExtMsg() {
        WXLaunchMiniProgram.Resp launch = new WXLaunchMiniProgram.Resp();
        launch.extMsg = "room=7";
        reply(WXEntryActivity.class, launch, "[launchWxMiniGame:room=7]");
        // An unset extMsg posts an empty string, since a null would have printed as "null".
        reply(WXEntryActivity.class, new WXLaunchMiniProgram.Resp(), "[launchWxMiniGame:]");
    }

    @Test
    public void payReply_postsResultAndOnlyForPay() {
        reply(WXPayEntryActivity.class, resp(new PayResp(), 0), "[pay:true]");
        reply(WXPayEntryActivity.class, resp(new PayResp(), -2), "[pay:false]");
        reply(WXPayEntryActivity.class, resp(new PayResp(), -1), "[pay:false]");
        // A non-pay reply sent to the pay activity posts nothing but still finishes it.
        reply(WXPayEntryActivity.class, resp(new SendAuth.Resp(), 0), "[]");
    }
}
