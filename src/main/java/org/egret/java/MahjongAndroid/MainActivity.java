/*
 * Drives the launch screen. onCreate shows a loading dialog, registers a battery receiver, starts
 * the log service, asks UpdateService to check for updates, then subscribes to the event bus. The
 * outcome arrives as sticky events handled on the main thread. A tip opens UpdateActivity, a newer
 * apk opens VersionUpdateActivity, and another game package is downloaded and unpacked before the
 * service is started again. Entering the game dismisses the dialog and opens WebViewActivity.
 * While the loading dialog is showing, the game has not yet been entered, and onActivityResult
 * relies on that.
 */
package org.egret.java.MahjongAndroid;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import org.egret.java.MahjongAndroid.events.AnalysisConfigEvent;
import org.egret.java.MahjongAndroid.events.ApkUpdateEvent;
import org.egret.java.MahjongAndroid.events.EnterGameEvent;
import org.egret.java.MahjongAndroid.events.FalsePackageEvent;
import org.egret.java.MahjongAndroid.events.UpdateActivityFinishEvent;
import org.egret.java.MahjongAndroid.events.UpdateTipEvent;
import org.egret.java.MahjongAndroid.log.LogService;
import org.egret.java.MahjongAndroid.net.HttpUtils;
import org.egret.java.MahjongAndroid.net.ResultCallback;
import org.egret.java.MahjongAndroid.receivers.BatteryChangeReceiver;
import org.egret.java.MahjongAndroid.ui.LoadingDialog;
import org.egret.java.MahjongAndroid.update.UpdateService;
import org.egret.java.MahjongAndroid.util.AppPrefs;
import org.egret.java.MahjongAndroid.util.StreamUnzipper;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The launcher: shows the loading dialog, starts the update check and answers what UpdateService sends.
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    /**
     * Lets onActivityResult tell the update tip's result from any other activity result.
     */
    private static final int REQUEST_UPDATE_TIP = 1;

    private LoadingDialog loadingDialog;
    private BatteryChangeReceiver batteryReceiver;
    /**
     * The config of the last tip shown, kept so that closing the tip can hand it back to the
     * update flow. A later tip event replaces it.
     */
    private JSONObject tipConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(this, 12000);
        loadingDialog.show();
        batteryReceiver = new BatteryChangeReceiver();
        // Registered for the activity's whole life and unregistered in onDestroy. AppTest shows
        // that battery changes stop reaching the game after this activity is destroyed.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        startService(new Intent(this, LogService.class));
        startService(new Intent(this, UpdateService.class).setAction(UpdateService.ACTION_UPDATE));
        // Registering after the services start is fine because every handler here is sticky: an
        // event posted before this call is still delivered when the subscriber registers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreate. Without it the bus would keep the destroyed
        // activity and go on calling its handlers.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(batteryReceiver);
        loadingDialog.dismiss();
        super.onDestroy();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(UpdateTipEvent event) {
        Bundle bundle = new Bundle();
        // getBooleanValue gives false when the key is missing, so a config without force_update
        // shows a tip that can be declined.
        bundle.putBoolean("force_update", event.configJson.getBooleanValue("force_update"));
        bundle.putString("action", UpdateService.ACTION_DOWNLOAD_ZIP);
        bundle.putString("code_url", event.configJson.getString("code_url"));
        // The old version comes from stored prefs and the new one from the config's min_version.
        // In LaunchTest the tip then shows 1.0.0 against 1.0.1.
        bundle.putString("old_version", AppPrefs.getGameVersionOrDefault(this));
        bundle.putString("new_version", event.configJson.getString("min_version"));
        bundle.putString("tip", event.configJson.getString("tip"));
        Intent intent = new Intent(this, UpdateActivity.class);
        intent.setAction("action_update_tip_frame");
        intent.putExtra("data", bundle);
        // Stored before the activity starts, so the config is already here when the result comes
        // back.
        tipConfig = event.configJson;
        startActivityForResult(intent, REQUEST_UPDATE_TIP);
    }

    /**
     * The tip closed while the game is not entered (No, close, Back): UpdateService enters the game already there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The loading dialog is dismissed only in handleEvent(EnterGameEvent). If that already
        // ran, for example after a finished download, nothing is posted, so the game is not
        // entered twice.
        if (requestCode == REQUEST_UPDATE_TIP && loadingDialog.isShowing()) {
            // Posted sticky, so a subscriber that registers later still receives it.
            EventBus.getDefault().postSticky(new AnalysisConfigEvent(tipConfig, 3));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(ApkUpdateEvent event) {
        // The three strings go over unchanged as extras. The loading dialog stays up behind the
        // new screen.
        Intent intent = new Intent(this, VersionUpdateActivity.class);
        intent.putExtra("version", event.version);
        intent.putExtra("newVersion", event.newVersion);
        intent.putExtra("downUrl", event.downUrl);
        startActivity(intent);
    }

    /**
     * Unpacks the other package's game into the game root, then lets UpdateService go on with its analysis.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(FalsePackageEvent event) {
        // The response body is streamed straight into the zip extractor with UpdateService's game
        // root as the target, so nothing is buffered to a file first.
        HttpUtils.getInstance().get(event.gameUrl, new ResultCallback<Boolean>() {
            @Override
            public Boolean parseNetworkResponse(Response response) {
                return StreamUnzipper.extractZipStream(response.body().byteStream(), UpdateService.mGameRootPath, null);
            }

            @Override
            public void onResponse(Boolean unpacked) {
                // A false result from the unpack is only logged. Success, failure and network
                // errors all lead to checkFalsePackageBack, so the update flow always goes on.
                Log.e(TAG, "false package unpacked: " + unpacked);
                checkFalsePackageBack();
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.e(TAG, "", e);
                checkFalsePackageBack();
            }
        });
    }

    /**
     * The static flag is set before the service is started, so it is already true by the time the
     * service handles ACTION_CHECK_FALSE_PACKAGE_BACK. LaunchTest.otherPackage checks it
     * afterwards.
     */
    private void checkFalsePackageBack() {
        UpdateService.skipCheckFalsePackage = true;
        startService(new Intent(this, UpdateService.class).setAction(UpdateService.ACTION_CHECK_FALSE_PACKAGE_BACK));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleEvent(EnterGameEvent event) {
        // A plain post, not sticky, so only subscribers registered now, such as an open
        // UpdateActivity, get it.
        EventBus.getDefault().post(new UpdateActivityFinishEvent());
        loadingDialog.onFinish();
        loadingDialog.dismiss();
        // The config's MD5 is saved only once the game is actually entered.
        AppPrefs.setConfigMd5(this, event.configMd5);
        String updateUrl = event.configJson.getString("update_url");
        JSONObject data = new JSONObject();
        // A trailing slash is handled, so an update_url of "a/game" and one of "a/game/" both give
        // "a/game/index.html".
        data.put("webUrl", updateUrl.endsWith("/") ? updateUrl + "index.html" : updateUrl + "/index.html");
        // The page address travels as a JSON string in the "data" extra. LaunchTest reads webUrl
        // back from that extra.
        startActivity(new Intent(this, WebViewActivity.class).putExtra("data", data.toJSONString()));
    }
}
