/*
 * Runs the startup configuration check and hot update of the game files. A start command with no
 * known action fetches the remote config: the "default" section is merged with the section for
 * this bundle id, then merged with the document fetched from config_url, saved to config.json and
 * posted as an AnalysisConfigEvent. analysisConfig uses that config to choose one of four
 * outcomes: a FalsePackageEvent, an update tip, a zip download, or the local config. The zip
 * download leads to a manifest diff and per-resource downloads. Failed downloads are kept in
 * mShouldReDownloadResList for retries driven by UpdateRetryEvent and ACTION_DOWNLOAD_RES. Many
 * finishing and failing paths call getLocalConfig, which posts a type-3 event that ends in an
 * EnterGameEvent. The action branches reuse mRemoteConfigJson and mGameRootPath, so they depend on
 * an earlier analysisConfig run.
 */
package org.egret.java.MahjongAndroid.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.egret.java.MahjongAndroid.events.AnalysisConfigEvent;
import org.egret.java.MahjongAndroid.events.ApkUpdateEvent;
import org.egret.java.MahjongAndroid.events.EnterGameEvent;
import org.egret.java.MahjongAndroid.events.FalsePackageEvent;
import org.egret.java.MahjongAndroid.events.ShowFalseProgressEvent;
import org.egret.java.MahjongAndroid.events.UpdateProgressEvent;
import org.egret.java.MahjongAndroid.events.UpdateRetryEvent;
import org.egret.java.MahjongAndroid.events.UpdateTipEvent;
import org.egret.java.MahjongAndroid.AppConfig;
import org.egret.java.MahjongAndroid.net.FileCallback;
import org.egret.java.MahjongAndroid.net.HttpUtils;
import org.egret.java.MahjongAndroid.net.ParamsFileCallback;
import org.egret.java.MahjongAndroid.net.RetryInterceptor;
import org.egret.java.MahjongAndroid.net.StringCallback;
import org.egret.java.MahjongAndroid.util.AppPrefs;
import org.egret.java.MahjongAndroid.util.AppUtil;
import org.egret.java.MahjongAndroid.util.FileUtil;
import org.egret.java.MahjongAndroid.util.Md5Util;
import org.egret.java.MahjongAndroid.util.ZipUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A started-only service, since onBind returns null. It is subscribed to EventBus from onCreate to
 * onDestroy, and its handlers also receive the sticky events this class posts itself.
 */
public class UpdateService extends Service {

    private static final String TAG = "UpdateService";

    /**
     * Start action that reruns doDownloadZip with the stored config. The same string is carried in
     * UpdateRetryEvent when a zip download fails while the progress UI is shown.
     */
    public static final String ACTION_DOWNLOAD_ZIP = "action_download_zip";

    /**
     * Start action that retries only the entries left in mShouldReDownloadResList, through
     * doReDownloadRes.
     */
    public static final String ACTION_DOWNLOAD_RES = "action_download_res";

    /**
     * onStartCommand has no branch for this value, so it falls into the else branch and starts a
     * full remote config fetch, as a null action does.
     */
    public static final String ACTION_UPDATE = "action_update";

    /**
     * Start action that reruns analysisConfig with the stored config. analysisConfig posts
     * FalsePackageEvent again unless skipCheckFalsePackage is true or a new game version is
     * already saved.
     */
    public static final String ACTION_CHECK_FALSE_PACKAGE_BACK = "action_check_false_package_back";

    /**
     * Set at the start of analysisConfig. The ZIP, RES and false-package actions pass it on
     * without a null check, so they assume analysisConfig has already run in this process.
     */
    private JSONObject mRemoteConfigJson;

    /**
     * Client used only for individual resource downloads: 10-second connect, read and write
     * timeouts, plus RetryInterceptor(3).
     */
    private OkHttpClient mRetryClient;

    // 更新过程中是否显示 进度对话框 和 提示对话框
    private boolean mIsUpdateActityShow = false;

    // 热更新过程中是否跳过下载res资源
    private boolean mSkipRes = false;

    // 配置文件的md5值
    private String mConfigMd5;

    /**
     * Byte total of all changed resources, set by getResourceDownloadUrlList and sent as the total
     * in every UpdateProgressEvent.
     */
    private long mShouldDownloadResSize = 0;
    /**
     * Running sum of the "size" values of completed resource downloads, added to from download
     * callbacks. doDownloadRes resets it to 0 only when the progress UI is shown.
     */
    private int mDownloadedResSize = 0;

    /**
     * The temp.zip kept from the last successful zip download. The resource paths and the retry
     * path extract it only after every changed resource has arrived, or straight away when
     * skip_res is set.
     */
    private File mDownloadedZipFile;
    /**
     * Parameter maps (path, fileName, url, size) of resource downloads that failed.
     * doReDownloadRes removes each map once its download succeeds, so only the failures remain for
     * the next retry.
     */
    private Vector<Map<String,String>> mShouldReDownloadResList;

    // 游戏资源解压的目录
    public static File mGameRootPath;

    // 是否跳过检测马甲包
    public static boolean skipCheckFalsePackage = false;

    /**
     * Registration comes first, so a sticky AnalysisConfigEvent or ApkUpdateEvent that is already
     * posted is delivered as soon as the service is created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        // Built once per service instance and shared by every resource download in both the first
        // pass and the retries.
        mRetryClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new RetryInterceptor(3))
                .build();
        // Created here so the download callbacks can add failures without first checking for null.
        mShouldReDownloadResList = new Vector<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops further event delivery. The sticky events this class posted stay
        // with EventBus.
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. Clients talk to the service only through start intents and
        // EventBus events.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored, so a restart that carries no intent does nothing.
        if (intent != null){
            String action = intent.getAction();
            // Read again on every start command. A retry intent that lacks the extra therefore
            // turns the progress and retry UI off for the rest of that attempt.
            mIsUpdateActityShow = intent.getBooleanExtra("isShowUpdateActity",false);
            Log.e(TAG,"onStartCommand action == " + action + ",    isShowUpdateActity == " + mIsUpdateActityShow);
            if (ACTION_DOWNLOAD_ZIP.equals(action)) {
                // Uses the config kept by the last analysisConfig. A null config makes
                // doDownloadZip throw, which its catch handles by calling getLocalConfig.
                doDownloadZip(mRemoteConfigJson);
            } else if (ACTION_DOWNLOAD_RES.equals(action)) {
                // Retries only the failed resources. The zip is not downloaded again.
                doReDownloadRes(mRemoteConfigJson);
            } else if (ACTION_CHECK_FALSE_PACKAGE_BACK.equals(action)){
                // 处理部分马甲包检测逻辑

                analysisConfig(mRemoteConfigJson);
            } else {
                // Null actions, ACTION_UPDATE and any other value all start the full remote check.
                getRemoteConfigMinor();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 首先获取最简单的配置信息
     */
    private void getRemoteConfigMinor(){
        // mIsQuietUpdate starts as true, so on a first run the local config is not loaded up
        // front. After analysisConfig has set it to false, the cached config is posted first, so
        // the game can start while the remote fetch carries on.
        try {
            if (!mIsQuietUpdate){
                Log.e(TAG,"getRemoteConfigMinor 获取远程config -- 次要，非静默更新，需要异步进入游戏");
                getLocalConfig();
            } else {
                Log.e(TAG,"getRemoteConfigMinor 获取远程config -- 次要，静默更新，不需要异步进入游戏");
            }

            // The current time in milliseconds is added as a query parameter so that each request
            // URL is different.
            String remoteConfigUrl = AppConfig.getInstance().getRemoteConfigUrl() + "?v=" + System.currentTimeMillis();
            HttpUtils.getInstance().get(remoteConfigUrl, new StringCallback() {
                @Override
                public void onError(Call call, Exception e) {
                    Log.e(TAG,"",e);
                    // A network failure on the first request falls back to the cached or bundled
                    // config.
                    getLocalConfig();
                }

                @Override
                public void onResponse(String response) {
                    Log.e(TAG,"getRemoteConfigMinor --> \n" + response);
                    try {
                        JSONObject json = JSON.parseObject(response);
                        // "default" is the base config. Keys in the section named by the bundle id
                        // replace matching keys in it.
                        JSONObject defaultJsonObj = json.getJSONObject("default");

                        JSONObject bundleIdJson = json.getJSONObject(AppConfig.getInstance().getBundleId());
                        Log.e(TAG,"getRemoteConfigMinor onResponse bundleId json --> " + bundleIdJson);
                        if (bundleIdJson != null && bundleIdJson.size() > 0){
                            defaultJsonObj.putAll(bundleIdJson);
                        }

                        // The config is serialized with sorted fields, so key order does not
                        // change the hash. The hash is taken before the config_url merge, so it
                        // covers only default plus the bundle section. EnterGameEvent later passes
                        // it on.
                        mConfigMd5 = Md5Util.md5(JSON.toJSONString(defaultJsonObj,SerializerFeature.SortField));
                        Log.e(TAG,"getRemoteConfigMinor onResponse cfgmd5 --> " + mConfigMd5);

                        // The bundle-specific androidVersion is checked first, then the top-level
                        // one. If either one posts an ApkUpdateEvent, the method returns without
                        // saving the config and without loading the local config.
                        JSONObject updateObj = defaultJsonObj.getJSONObject("androidVersion");
                        //判断是否需要跳转下载apk地址
                        if (updateObj != null && isNeedUpdateApk(updateObj)){
                            Log.e(TAG, "getRemoteConfigMinor onResponse 需要下载apk进行覆盖更新 --> 各自版本");
                            return;
                        }
                        updateObj = json.getJSONObject("androidVersion");
                        //判断data是否需要跳转下载apk地址
                        if (updateObj != null && isNeedUpdateApk(updateObj)){
                            Log.e(TAG, "getRemoteConfigMinor onResponse 需要下载apk进行覆盖更新 --> 全部版本");
                            return;
                        }
                        Log.e(TAG, "getRemoteConfigMinor onResponse 不需要下载apk进行覆盖更新");


                        // log信息配置
                        int logNum = defaultJsonObj.getIntValue("log_num");
                        // getIntValue gives 0 for a missing key, so 0 means use the default: 5 log
                        // files. The same applies to size (default 1024) and open (default 1). An
                        // explicit 0 also becomes the default, so log_open cannot be set to 0
                        // here.
                        logNum = logNum == 0 ? 5 : logNum;
                        AppPrefs.setLogNum(UpdateService.this,logNum);
                        long logSize = defaultJsonObj.getLongValue("log_size");
                        logSize = logSize == 0 ? 1024 : logSize;
                        AppPrefs.setLogSize(UpdateService.this,logSize);
                        int logOpen = defaultJsonObj.getIntValue("log_open");
                        logOpen = logOpen == 0 ? 1 : logOpen;
                        AppPrefs.setLogOpen(UpdateService.this,logOpen);

                        String config_url;
                        // Release builds read config_url and other builds read config_url_test,
                        // each with the same time-based query parameter added.
                        if (AppConfig.getInstance().isReleaseVersion()){
                            Log.e(TAG, "getRemoteConfigMinor onResponse 正式版");
                            config_url = defaultJsonObj.getString("config_url") + "?v=" + System.currentTimeMillis();
                        } else {
                            Log.e(TAG, "getRemoteConfigMinor onResponse 测试版");
                            config_url = defaultJsonObj.getString("config_url_test") + "?v=" + System.currentTimeMillis();
                        }
                        Log.e(TAG, "getRemoteConfigMinor onResponse config_url --> " + config_url);
                        HttpUtils.getInstance().get(config_url, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.e(TAG,"",e);
                                getLocalConfig();
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.e(TAG,"getRemoteConfigMinor config_url json --> \n" + response);
                                try {
                                    JSONObject configJson = JSON.parseObject(response);
                                    // Keys from the config_url document override the merged
                                    // default object. An empty or null response leaves it
                                    // unchanged.
                                    if (configJson != null && configJson.size() > 0){
                                        defaultJsonObj.putAll(configJson);
                                    }

                                    // 更新本地配置文件
                                    saveLocalConfig(defaultJsonObj);

                                    // Type 2 makes handleEvent call analysisConfig on the main
                                    // thread. Because the event is sticky, a later registration
                                    // still receives it.
                                    EventBus.getDefault().postSticky(new AnalysisConfigEvent(defaultJsonObj,2));
                                } catch (Exception e) {
                                    Log.e(TAG,"getRemoteConfigMinor onResponse execption: ",e);
                                    // Parse or save failures on the second response also fall back
                                    // to the local config.
                                    getLocalConfig();
                                }
                            }
                        });
                    } catch (Exception e){
                        Log.e(TAG,"getRemoteConfigMinor onResponse execption: " ,e);
                        // The first response failing to parse, or lacking "default", ends up here.
                        getLocalConfig();
                    }
                }
            });
        } catch (Exception e){
            // Failures that happen before any request is sent, such as building the URL, fall back
            // in the same way.
            Log.e(TAG,"getRemoteConfigMinor execption: " ,e);
            getLocalConfig();
        }
    }

    /**
     * Starts as true. analysisConfig sets it to false when the game versions differ, then back to
     * true if quiet_update is set or the saved app version name differs from the installed one.
     * getRemoteConfigMinor reads it to decide whether to load the local config first.
     */
    private boolean mIsQuietUpdate = true;
    /**
     * 分析get请求到的配置信息
     */
    private void analysisConfig(JSONObject configJson){
        // Checks run in this order: false package, the hot flag, the native-render flag, the
        // version comparison, the quiet decision, then the tip or the download. Any exception, for
        // example a missing update_url, falls back to getLocalConfig.
        try {
            Log.e(TAG,"分析配置 --> \n" + configJson);
            // Stored before any check so that the start actions can reuse this config later.
            mRemoteConfigJson = configJson;
            String updateUrl = configJson.getString("update_url");
            // Adds the page name with exactly one slash: "cdn/game" and "cdn/game/" both become
            // "cdn/game/index.html".
            String indexUrl = updateUrl.endsWith("/") ? updateUrl + "index.html" :  updateUrl + "/index.html";
            String dirName = AppUtil.toDirName(indexUrl);

            // 赋值 track_name
            String trackName = configJson.getString("track_name");
            AppConfig.getInstance().setTrackName(trackName);

            // 配置文件中的解析目录
            mGameRootPath = new File(AppConfig.getInstance().getRootDir(),dirName);


            // 马甲包相关处理
            String gameurl = configJson.getString("gameurl");
            // 首先判断是否已经使用过新包了，直接跳过检测
            String localGameVersion = AppPrefs.getGameVersionNew(this);
            // Once any game version has been saved with setGameVersionNew, the false-package check
            // is skipped on every later run.
            if (!TextUtils.isEmpty(localGameVersion)){
                Log.e(TAG, "本地保存了local game version，不用解压png");
            } else {
                // 处理马甲包逻辑
                if (!skipCheckFalsePackage && !TextUtils.isEmpty(gameurl)) {
                    Log.e(TAG, "存在马甲包game url");
                    // The flow stops here. It continues only when ACTION_CHECK_FALSE_PACKAGE_BACK
                    // calls this method again with the stored config.
                    EventBus.getDefault().postSticky(new FalsePackageEvent(gameurl));
                    return;
                }
            }

            // 判断是否采用热更新
            Integer hot = configJson.getInteger("hot");
            Log.e(TAG,"analysisConfig hot == " + hot);
            // An explicit hot of 0 turns off hot update. A missing hot (null) lets the update go
            // on.
            if (hot !=null && hot == 0){
                Log.e(TAG,"analysisConfig hot为0，不热更");
                getLocalConfig();
                return;
            }

            // 是否禁用原生渲染
            Boolean disableNativeRender = configJson.getBoolean("disableNativeRender");
            // A missing disableNativeRender flag is stored as false.
            if (disableNativeRender == null){
                AppConfig.getInstance().setDisableNativeRender(Boolean.FALSE);
            } else {
                AppConfig.getInstance().setDisableNativeRender(disableNativeRender);
            }

            // 判断线上版本和线下版本是否一致
            String localGameVserion = AppPrefs.getGameVersionOrDefault(this);
            String serverGameVersion = configJson.getString("min_version");
            Log.e(TAG,"analysisConfig 线上的游戏版本为：" + serverGameVersion + ",    线下的游戏版本为：" + localGameVserion);
            // Matching versions are also recorded as the new game version, which from then on also
            // skips the false-package check.
            if (localGameVserion.equals(serverGameVersion)){
                Log.e(TAG,"analysisConfig 线上线下游戏版本一致，无需更新");
                AppPrefs.setGameVersionNew(this, localGameVserion);
                getLocalConfig();
                return;
            }

            Log.e(TAG,"analysisConfig 线上线下游戏版本不一致，需更新");
            // From here the default is an update with UI. The next lines may switch back to a
            // quiet update.
            mIsQuietUpdate = false;
            // getBooleanValue returns false when the key is missing, so resources are downloaded
            // unless skip_res is true.
            mSkipRes = configJson.getBooleanValue("skip_res");
            Log.e(TAG,"analysisConfig skip_res == " + mSkipRes);

            // 判断是否是静默更新
            boolean quietUpdate = configJson.getBooleanValue("quiet_update");
            Log.e(TAG,"analysisConfig quiet_update == " + quietUpdate);
            if (quietUpdate){
                mIsQuietUpdate = true;
            } else {
                // 判断本地的缓存版本和app实际运行的版本是否一致
                String oldAppVersionName = AppPrefs.getAppVersion(this);
                String curAppVersionName = AppUtil.getVersionName(this);
                Log.e(TAG,"analysisConfig appVersion == " + oldAppVersionName + ",    versionName == " + curAppVersionName);
                // The saved app version is written only after a successful extraction. After
                // installing a different apk build, the names differ and the update runs quietly.
                if (!oldAppVersionName.equals(curAppVersionName)){
                    Log.e(TAG,"analysisConfig 本地保存的apk版本名与现在的不一致，需要静默更新");
                    mIsQuietUpdate = true;
                }
            }

            // log信息配置
            int logNum = configJson.getIntValue("log_num");
            // The same log defaults as in getRemoteConfigMinor (5, 1024, 1), applied again from
            // this config.
            logNum = logNum == 0 ? 5 : logNum;
            AppPrefs.setLogNum(UpdateService.this,logNum);
            long logSize = configJson.getLongValue("log_size");
            logSize = logSize == 0 ? 1024 : logSize;
            AppPrefs.setLogSize(UpdateService.this,logSize);
            int logOpen = configJson.getIntValue("log_open");
            logOpen = logOpen == 0 ? 1 : logOpen;
            AppPrefs.setLogOpen(UpdateService.this,logOpen);

            // A non-quiet update only posts the tip and returns. The download is started later by
            // a start command with ACTION_DOWNLOAD_ZIP.
            if (!mIsQuietUpdate){
                Log.e(TAG,"analysisConfig 不需要静默更新，通知弹窗");
                EventBus.getDefault().postSticky(new UpdateTipEvent(configJson));
                return;
            }

            // A quiet update never shows progress. Download failures therefore fall back to the
            // local config instead of posting UpdateRetryEvent.
            mIsUpdateActityShow = false;
            doDownloadZip(configJson);
        } catch (Exception e){
            Log.e(TAG,"",e);
            getLocalConfig();
        }
    }


    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void handleEvent(ApkUpdateEvent event){
        // Only logs. Because the subscription is sticky, this also receives the ApkUpdateEvent
        // that isNeedUpdateApk posts.
        Log.e(TAG,"handleEvent --> " + event);
    }


    /**
     * 获取本地的config，必要时写入config.json
     */
    private void getLocalConfig() {
        // Reads config.json from internal storage if it exists, otherwise from assets. It always
        // posts a type-3 AnalysisConfigEvent on success and kills the process on any failure.
        BufferedReader reader = null;
        BufferedWriter writer = null;
        JSONObject configsJson = null;
        boolean fromLocalFile = false;
        try {
            Log.e(TAG, "getLocalConfig 获取本地config");
            File defaultFile = getFileStreamPath("config.json");
            // A saved file holds the already merged config, so it is used as it is.
            if (defaultFile.exists() && defaultFile.isFile()){
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(defaultFile)));
                fromLocalFile = true;

                // The hash from this run takes priority. The value saved in AppPrefs is used only
                // if no hash has been computed yet.
                if (TextUtils.isEmpty(mConfigMd5)){
                    String oldMD5 = AppPrefs.getConfigMd5(this);
                    if (!TextUtils.isEmpty(oldMD5)){
                        mConfigMd5 = oldMD5;
                    }
                }
            } else {
                reader = new BufferedReader(new InputStreamReader(getAssets().open("config.json")));
            }

            StringBuilder builder = new StringBuilder("");
            // readLine drops line breaks, which does not change the parsed JSON.
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                builder.append(line);
            }
            configsJson = JSON.parseObject(builder.toString());
            // The asset file still holds the raw sections, so it is merged the same way as a
            // remote response and written out. Later calls then take the local-file branch.
            if (!fromLocalFile){
                // 取出default
                JSONObject defaultJsonObj = configsJson.getJSONObject("default");

                // 合并bundleId对应的配置
                JSONObject bundleIdJson = configsJson.getJSONObject(AppConfig.getInstance().getBundleId());
                if (bundleIdJson != null && bundleIdJson.size() > 0){
                    defaultJsonObj.putAll(bundleIdJson);
                }

                // Same sorted-field hash as in getRemoteConfigMinor, so the bundled config and the
                // remote config are hashed the same way.
                mConfigMd5 = Md5Util.md5(JSON.toJSONString(defaultJsonObj,SerializerFeature.SortField));

                // 更新本地配置文件
                writer = new BufferedWriter(new OutputStreamWriter(openFileOutput("config.json",Context.MODE_PRIVATE)));
                String content = defaultJsonObj.toJSONString();
                writer.write(content);
                // Replaced with the merged object so that the type-3 event carries the same shape
                // whichever source was read.
                configsJson = defaultJsonObj;
            }

            // Type 3 makes handleEvent check for update_url and then post EnterGameEvent.
            EventBus.getDefault().postSticky(new AnalysisConfigEvent(configsJson,3));

        } catch (Exception e){
            Log.e(TAG,"",e);
            // Any failure here, such as a missing asset or bad JSON, ends the app process.
            Process.killProcess(Process.myPid());
        } finally {
            // Closing the writer flushes the asset-derived config to disk. The written text
            // depends on this close.
            if (writer != null){
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存本地配置文件
     */
    private void saveLocalConfig(JSONObject configJson){
        // Null or empty input returns early, so an empty response never overwrites the saved
        // config.
        if (configJson == null || configJson.size() <= 0){
            return;
        }

        BufferedWriter writer = null;
        try {
            // MODE_PRIVATE replaces any existing config.json completely.
            writer = new BufferedWriter(new OutputStreamWriter(openFileOutput("config.json",Context.MODE_PRIVATE)));
            String content = configJson.toJSONString();
            writer.write(content);
            writer.flush();
        } catch (Exception e) {
            Log.e(TAG,"",e);
        }finally {
            try {
                if (writer != null){
                    writer.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检测是否需要从apk下载更新apk
     */
    private boolean isNeedUpdateApk(JSONObject updateObj) {
        // Only VersionCode is compared. A missing VersionCode reads as 0, which never triggers an
        // update.
        Log.e(TAG, "isNeedUpdateApk --> " + updateObj);
        if (updateObj != null) {
            int localVersionCode = AppUtil.getVersionCode(this);
            String localVersionName = AppUtil.getVersionName(this);
            int versionCode = updateObj.getIntValue("VersionCode");
            String versionName = updateObj.getString("VersionName");
            // Example: installed code 12 and remote code 13 posts ApkUpdateEvent with both version
            // names and app_down_Url, then returns true. Codes of 13 and 13 return false.
            if (localVersionCode < versionCode) {
                Log.e(TAG, "isNeedUpdateApk 提示更新最新版本");
                String apk_down_address = updateObj.getString("app_down_Url");
                // Posted sticky, so a subscriber that registers later still receives it.
                EventBus.getDefault().postSticky(new ApkUpdateEvent(localVersionName, versionName, apk_down_address));
                return true;
            } else {
                Log.e(TAG, "isNeedUpdateApk 最新版本，不用下载apk更新");
                return false;
            }
        }
        return false;
    }

    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void handleEvent(AnalysisConfigEvent event){
        // Type 1 checks the main androidVersion before analysis, type 2 comes from
        // getRemoteConfigMinor, and type 3 comes from getLocalConfig. Other types are ignored.
        Log.e(TAG,"handleEvent --> " + event);
        try {
            switch (event.type){
                case 1:
                    // 先获取主要的配置信息，判断是够需要覆盖更新apk
                    try {
                        Log.e(TAG, "分析远程主要配置");
                        JSONObject updateObj = event.configJson.getJSONObject("androidVersion");
                        // When an apk update is required, the event has already been posted and
                        // analysis stops.
                        if (updateObj != null && isNeedUpdateApk(updateObj)) {
                            Log.e(TAG, "getRemoteConfigMinor onResponse 需要下载apk进行覆盖更新 --> 各自版本");
                        } else {
                            analysisConfig(event.configJson);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                        // A failure in the type-1 path retries through the full remote fetch.
                        getRemoteConfigMinor();
                    }
                    break;
                case 2:
                    // 再获取次要的配置信息，判断是否需要进行热更新
                    try {
                        Log.e(TAG, "分析远程次要配置");
                        analysisConfig(event.configJson);
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                        // A failure in the type-2 path falls back to the local config.
                        getLocalConfig();
                    }
                    break;
                case 3:
                    // A config without update_url cannot open the game, so it fetches config_url
                    // first.
                    String updateUrl = event.configJson.getString("update_url");
                    if (TextUtils.isEmpty(updateUrl)){
                        Log.e(TAG, "本地配置不含有update_url，网络请求获取update_url");
                        String config_url;
                        if (AppConfig.getInstance().isReleaseVersion()) {
                            Log.e(TAG, "handleEventan AnalysisConfigEvent 正式版");
                            config_url = event.configJson.getString("config_url") + "?v=" + System.currentTimeMillis();
                        } else {
                            Log.e(TAG, "handleEventan AnalysisConfigEvent 测试版");
                            config_url = event.configJson.getString("config_url_test") + "?v=" + System.currentTimeMillis();
                        }
                        Log.e(TAG, "handleEventan AnalysisConfigEvent config_url --> " + config_url);
                        HttpUtils.getInstance().get(config_url, new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e) {
                                Log.e(TAG,"",e);
                                // With no config holding update_url, a network error here ends the
                                // process.
                                Process.killProcess(Process.myPid());
                            }

                            @Override
                            public void onResponse(String response) {
                                Log.e(TAG, "handleEventan AnalysisConfigEvent get config_url onResponse --> " + response);
                                try {
                                    JSONObject configJson = JSON.parseObject(response);
                                    if (configJson != null && configJson.size() > 0){
                                        // The fetched keys are merged into the event's own object,
                                        // so the saved config and the EnterGameEvent config are
                                        // the same map.
                                        event.configJson.putAll(configJson);
                                    }
                                    Log.e(TAG,"获取update_url成功，发送进入游戏事件");
                                    // 保存配置
                                    saveLocalConfig(event.configJson);
                                    // mConfigMd5 is passed along as computed or loaded earlier in
                                    // this process.
                                    EventBus.getDefault().postSticky(new EnterGameEvent(mConfigMd5,event.configJson));
                                } catch (Exception e) {
                                    Log.e(TAG,"handleEventan AnalysisConfigEvent get config_url onResponse execption: " ,e);
                                    getLocalConfig();
                                }
                            }
                        });
                    } else {
                        Log.e(TAG,"本地配置含有update_url，直接发送进入游戏事件");
                        // The local config already has update_url, so the game is entered straight
                        // away.
                        EventBus.getDefault().postSticky(new EnterGameEvent(mConfigMd5,event.configJson));
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG,"",e);
            // getLocalConfig posts type 3 itself, so type-3 failures are not sent back to it.
            if (event.type != 3){
                getLocalConfig();
            }
        }
    }

    /**
     * 根据configJson下载代码zip包
     */
    private void doDownloadZip(JSONObject configJson){
        try {
            Log.e(TAG,"doDownloadZip 做更新操作，下载zip");
            // code_url is fetched without the retry client and saved as temp.zip in the internal
            // files directory.
            String codeUrl = configJson.getString("code_url");
            HttpUtils.getInstance().get(codeUrl, new FileCallback(getFilesDir().getAbsolutePath(),"temp.zip"){
                @Override
                public void onError(Call call, Exception e) {
                    Log.e(TAG,call.request().toString(),e);
                    // With the UI shown, the user is offered a retry through ACTION_DOWNLOAD_ZIP.
                    // Otherwise the update is abandoned and the local config is used.
                    if (mIsUpdateActityShow){
                        EventBus.getDefault().post(new UpdateRetryEvent(ACTION_DOWNLOAD_ZIP));
                    } else {
                        getLocalConfig();
                    }
                }

                @Override
                public void onResponse(File response) {
                    // A missing file counts as a failed download and takes the same
                    // retry-or-fallback choice.
                    if (response != null && response.exists()){
                        Log.e(TAG,"doDownloadZip onResponse zip下载成功");
                        mDownloadedZipFile = response;
                        // skip_res extracts the zip directly, without comparing manifests or
                        // downloading resources.
                        if (mSkipRes) {
                            Log.e(TAG, "doDownloadZip回调里面 跳过下载res资源");

                            Log.e(TAG, "doDownloadZip回调里面 解压zip开始");
                            // Extraction needs the target directory to exist. mGameRootPath was
                            // set by analysisConfig.
                            if (!mGameRootPath.exists()) {
                                mGameRootPath.mkdirs();
                            }
                            boolean isSuccess = ZipUtil.extractZip(mDownloadedZipFile, mGameRootPath.getAbsolutePath());
                            Log.e(TAG, "doDownloadZip回调里面 解压zip结果：" + isSuccess);
                            // These two saved versions let the next run's analysisConfig find
                            // matching versions and skip the update.
                            if (isSuccess) {
                                // 更新本地game版本号和本地的 apk 版本号
                                String apkVersion = AppUtil.getVersionName(UpdateService.this);
                                String gameVersion = configJson.getString("min_version");
                                Log.e(TAG, "doDownloadZip回调里面 更新本地app版本为：" + apkVersion + "，    游戏版本为：" + gameVersion);
                                AppPrefs.setAppVersion(UpdateService.this, apkVersion);
                                AppPrefs.setGameVersionNew(UpdateService.this, gameVersion);
                            } else {
                                // The saved versions stay unchanged, so the next start tries the
                                // update again.
                                Log.e(TAG, "doDownloadZip回调里面 解压zip失败，本地资源进游戏");
                            }

                            // Both results go on to start the game with the local config.
                            getLocalConfig();
                        } else {
                            // Otherwise the changed resources are downloaded before the zip is
                            // extracted.
                            doDownloadRes(configJson);
                        }
                    } else {
                        Log.e(TAG,"doDownloadZip onResponse zip下载失败");
                        if (mIsUpdateActityShow){
                            EventBus.getDefault().post(new UpdateRetryEvent(ACTION_DOWNLOAD_ZIP));
                        } else {
                            getLocalConfig();
                        }
                    }
                }
            });
        } catch (Exception e){
            Log.e(TAG,"",e);
            getLocalConfig();
        }
    }

    /**
     * 动态获取zip包中all.manifest文件，对比本地的资源文件和远程资源文件并下载变化的文件
     */
    private void doDownloadRes(final JSONObject configJson){
        try {
            Log.e(TAG,"doDownloadZip 做更新操作，下载res");
            // The zip and manifest reads run on a single worker thread. shutdown after execute
            // lets that one task finish and then ends the thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 获取zip包中all.manifest文件
                        String newManifest = ZipUtil.readZipEntryText(mDownloadedZipFile,"all.manifest");
                        if (!TextUtils.isEmpty(newManifest)){
                            String update_url = configJson.getString("update_url");

                            if (!mGameRootPath.exists()){
                                mGameRootPath.mkdirs();
                            }

                            // 获取原有的资源res文件
                            String oldManifest;
                            File oldManifestFile = new File(mGameRootPath, "all.manifest");

                            // The manifest from the last extraction is compared if it exists.
                            // Otherwise the manifest bundled under assets/game is used.
                            if (oldManifestFile.exists()) {
                                oldManifest = FileUtil.readStream(new FileInputStream(oldManifestFile));
                            } else {
                                oldManifest = FileUtil.readStream(getResources().getAssets().open("game/all.manifest"));
                            }
                            if (!TextUtils.isEmpty(oldManifest)){
                                JSONObject newManifestJson = JSON.parseObject(newManifest);
                                JSONObject oldManifestJson = JSON.parseObject(oldManifest);
                                // 找出变化的文件
                                Vector<ResourceInfoBean> resourceDownloadUrls = getResourceDownloadUrlList(newManifestJson, oldManifestJson);
                                // No changed entries means the zip alone completes the update, so
                                // it is extracted at once and any old failures are cleared.
                                if (resourceDownloadUrls == null || resourceDownloadUrls.size() < 1){
                                    // 把失败列表清空
                                    if (mShouldReDownloadResList != null){
                                        mShouldReDownloadResList.clear();
                                    }

                                    // 说明这些资源都精确匹配了，直接更新即可
                                    if (mIsUpdateActityShow){
                                        // Shown only with the UI, because this path has no real
                                        // download progress.
                                        EventBus.getDefault().post(new ShowFalseProgressEvent());
                                    }

                                    Log.e(TAG,"doDownloadRes 解压zip开始");
                                    boolean isSuccess = ZipUtil.extractZip(mDownloadedZipFile, mGameRootPath.getAbsolutePath());
                                    Log.e(TAG,"doDownloadRes 解压zip结果：" + isSuccess);
                                    if (isSuccess){
                                        // 更新本地game版本号和本地的 apk 版本号
                                        String apkVersion = AppUtil.getVersionName(UpdateService.this);
                                        String gameVersion = configJson.getString("min_version");
                                        Log.e(TAG,"doDownloadRes 更新本地app版本为：" + apkVersion + "，    游戏版本为：" + gameVersion);
                                        AppPrefs.setAppVersion(UpdateService.this,apkVersion);
                                        AppPrefs.setGameVersionNew(UpdateService.this,gameVersion);
                                    } else {
                                        Log.e(TAG,"doDownloadRes 解压zip失败，本地资源进游戏");
                                    }

                                    getLocalConfig();
                                    return;
                                }

                                // 说明进入了更新界面显示环节
                                if (mIsUpdateActityShow){
                                    // 发送更新进度事件
                                    mDownloadedResSize = 0;
                                    EventBus.getDefault().post(new UpdateProgressEvent(mShouldDownloadResSize,mDownloadedResSize));
                                }
                                // Shared by every callback of this pass. The callback that brings
                                // count to the list size decides the outcome, and any error clears
                                // isSuccess. Example: 3 files, one fails, so the third callback to
                                // finish sees false.
                                final AtomicInteger count = new AtomicInteger(0);
                                final AtomicBoolean isSuccess = new AtomicBoolean(true);
                                for (final ResourceInfoBean bean : resourceDownloadUrls){
                                    // getResourceDownloadUrlList admits only keys containing "."
                                    // and v values of at least 2 characters, so both substring
                                    // calls are in range. Example: key "img/a.png", v "ab12", s
                                    // 300 gives "ab12_300.png".
                                    final String filename = bean.v + "_" + bean.s + bean.key.substring(bean.key.lastIndexOf("."));
                                    String pathSec = bean.v.substring(0,2);
                                    // Files are stored and fetched under resource/ plus the first
                                    // two characters of v. The example above goes to
                                    // resource/ab/ab12_300.png under both the game root and
                                    // update_url.
                                    final String filepath = mGameRootPath.getAbsolutePath() + "/resource/" + pathSec + "/";
                                    final String url = update_url + "/resource/" + pathSec + "/" + filename;

                                    // This map is what gets queued for a retry, so it must contain
                                    // everything ParamsFileCallback needs to rebuild the download.
                                    Map<String,String> params = new HashMap<>();
                                    params.put("path",filepath);
                                    params.put("fileName",filename);
                                    params.put("url",url);
                                    params.put("size",bean.s + "");

                                    HttpUtils.getInstance().getWithClient(mRetryClient, url, new ParamsFileCallback(filepath, filename, params) {
                                        @Override
                                        public void onError(Call call, Exception e) {
                                            Log.e(TAG,call.request().toString(),e);
                                            if (mShouldReDownloadResList == null){
                                                mShouldReDownloadResList = new Vector<>();
                                            }
                                            // Failed entries are kept for doReDownloadRes. The
                                            // list is not cleared at the start of this pass.
                                            mShouldReDownloadResList.add(params);

                                            isSuccess.set(false);
                                            // An error that is the last callback decides the
                                            // outcome: no UI or skip_res falls back to the local
                                            // config, otherwise the UI is asked to retry.
                                            if (count.incrementAndGet() == resourceDownloadUrls.size()){
                                                if (!mIsUpdateActityShow){
                                                    getLocalConfig();
                                                } else if (mSkipRes) {
                                                    Log.e(TAG,"downloadRes回调里面 跳过下载res资源1");
                                                    getLocalConfig();
                                                } else {
                                                    EventBus.getDefault().post(new UpdateRetryEvent(ACTION_DOWNLOAD_RES));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onResponse(File response) {
                                            Log.e(TAG,"下载成功：" + response.getAbsolutePath());
                                            // The size string stored in params is added to the
                                            // progress sum.
                                            mDownloadedResSize += Integer.valueOf(params.get("size"));
                                            // 发送更新进度事件
                                            EventBus.getDefault().post(new UpdateProgressEvent(mShouldDownloadResSize,mDownloadedResSize));

                                            if (count.incrementAndGet() == resourceDownloadUrls.size()){
                                                // The zip is extracted only when every download in
                                                // this pass has succeeded.
                                                if (isSuccess.get()){
                                                    Log.e(TAG,"doDownloadRes回调里面 所有资源下载成功");
                                                    // 把失败列表清空
                                                    if (mShouldReDownloadResList != null){
                                                        mShouldReDownloadResList.clear();
                                                    }
                                                    // 通知显示假进度
                                                    EventBus.getDefault().post(new ShowFalseProgressEvent());

                                                    Log.e(TAG,"doDownloadRes 解压zip开始");
                                                    // This local boolean holds only the extraction
                                                    // result. It is separate from the AtomicBoolean for
                                                    // the downloads.
                                                    boolean isSuccess = ZipUtil.extractZip(mDownloadedZipFile, mGameRootPath.getAbsolutePath());
                                                    Log.e(TAG,"doDownloadRes 解压zip结果：" + isSuccess);
                                                    // As in doDownloadZip, saving the versions marks the
                                                    // update as done for the next run.
                                                    if (isSuccess){
                                                        // 更新本地game版本号和本地的 apk 版本号
                                                        String apkVersion = AppUtil.getVersionName(UpdateService.this);
                                                        String gameVersion = configJson.getString("min_version");
                                                        Log.e(TAG,"doDownloadRes 更新本地app版本为：" + apkVersion + "，    游戏版本为：" + gameVersion);
                                                        AppPrefs.setAppVersion(UpdateService.this,apkVersion);
                                                        AppPrefs.setGameVersionNew(UpdateService.this,gameVersion);
                                                    } else {
                                                        Log.e(TAG,"doDownloadRes 解压zip失败，本地资源进游戏");
                                                    }

                                                    getLocalConfig();
                                                } else {
                                                    Log.e(TAG,"downloadRes回调里面 部分资源下载失败");
                                                    // A partial failure uses the same choice as the
                                                    // error callback.
                                                    if (!mIsUpdateActityShow){
                                                        getLocalConfig();
                                                    } else if (mSkipRes) {
                                                        Log.e(TAG,"downloadRes回调里面 跳过下载res资源2");
                                                        getLocalConfig();
                                                    } else {
                                                        EventBus.getDefault().post(new UpdateRetryEvent(ACTION_DOWNLOAD_RES));
                                                    }
                                                }
                                            }
                                        }
                                    });
                                }
                            } else {
                                // An empty old manifest cannot be compared, so the update is
                                // dropped.
                                Log.e(TAG,"doDownloadZip oldManifest is null");
                                getLocalConfig();
                            }
                        } else {
                            Log.e(TAG,"doDownloadRes 下载的zip文件中不存在all.manifest");
                            getLocalConfig();
                        }
                    } catch (Exception e) {
                        // Exceptions in the worker, such as a bad manifest or an unreadable zip,
                        // retry through the UI unless skip_res is set or no UI is shown.
                        Log.e(TAG,"",e);
                        if (mIsUpdateActityShow){
                            if (mSkipRes){
                                Log.e(TAG,"downloadRes回调里面 跳过下载res资源3");
                                getLocalConfig();
                            } else {
                                EventBus.getDefault().post(new UpdateRetryEvent(ACTION_DOWNLOAD_RES));
                            }
                        } else {
                            getLocalConfig();
                        }
                    }
                }
            });
            // Tasks already submitted still run after shutdown.
            executor.shutdown();
        } catch (Exception e){
            Log.e(TAG,"",e);
            getLocalConfig();
        }
    }

    /**
     * 对比新旧资源，得到要下载的资源list
     */
    private Vector<ResourceInfoBean> getResourceDownloadUrlList(JSONObject newManifestJson,JSONObject oldManifestJson){
        // Resets the byte total. An entry is listed when its key is new, or when its v or s
        // differs from the old manifest. Keys found only in the old manifest are ignored. Example:
        // old a.png {v:x1,s:10}; new a.png {v:x2,s:12}, b.json {v:y9,s:5} gives both entries and a
        // total of 17.
        Set<String> newKeys = newManifestJson.keySet();
        Vector<ResourceInfoBean> resList = new Vector<>();
        mShouldDownloadResSize = 0;
        for (String key : newKeys){
            JSONObject newKeyJson = newManifestJson.getJSONObject(key);
            JSONObject oldKeyJson = oldManifestJson.getJSONObject(key);
            if (oldKeyJson != null){
                if (newKeyJson == null){
                    continue;
                }

                String oldV = oldKeyJson.getString("v");
                int oldS = oldKeyJson.getIntValue("s");

                String newV = newKeyJson.getString("v");
                int newS = newKeyJson.getIntValue("s");
                // Both the version string and the size must match for a file to count as
                // unchanged.
                if ((oldV != null && oldV.equals(newV)) && oldS == newS){
                    continue;
                }

                // Keys without "." and versions shorter than 2 characters are skipped, which
                // guarantees the file name and directory prefix built in doDownloadRes.
                if (key.contains(".") && newV.length() > 1){
                    mShouldDownloadResSize += newS;
                    resList.add(new ResourceInfoBean(key,newV,newS));
                }
            } else {
                if (newKeyJson == null){
                    continue;
                }
                String newV = newKeyJson.getString("v");
                int newS = newKeyJson.getIntValue("s");
                // Same filter for keys that exist only in the new manifest.
                if (key.contains(".") && newV.length() > 1){
                    mShouldDownloadResSize += newS;
                    resList.add(new ResourceInfoBean(key,newV,newS));
                }
            }
        }
        Log.e(TAG,"getResourceDownloadUrlList 要下载的资源的数量：" + resList.size() + ", 总的大小：" + mShouldDownloadResSize);
        return resList;
    }

    private void doReDownloadRes(final JSONObject configJson){
        // Shows the progress sums as they stood, so the bar resumes where the failed pass stopped.
        if (mIsUpdateActityShow){
            // 发送更新进度事件
            EventBus.getDefault().post(new UpdateProgressEvent(mShouldDownloadResSize,mDownloadedResSize));
        }

        // An empty failure list goes straight to the local config without extracting the zip.
        if (mShouldReDownloadResList == null || mShouldReDownloadResList.size() <= 0){
            Log.e(TAG,"doReDownloadRes 资源下载失败列表为空，不需要重新下载");
            EventBus.getDefault().post(new ShowFalseProgressEvent());
            getLocalConfig();
            return;
        }

        Log.e(TAG,"doReDownloadRes 资源下载失败列表不为空，需要重新下载");
        final AtomicInteger count = new AtomicInteger(0);
        final AtomicBoolean isSuccess = new AtomicBoolean(true);
        // Captured before any callback can shrink the live list, so completion is judged against
        // the original number of failures.
        final int size = mShouldReDownloadResList.size();

        // The loop iterates over a clone because success callbacks remove entries from the live
        // list.
        Vector<Map<String,String>> reDownloadResUrlList = (Vector<Map<String,String>>)mShouldReDownloadResList.clone();
        for (final Map<String,String> param : reDownloadResUrlList){
            String url = param.get("url");
            HttpUtils.getInstance().getWithClient(mRetryClient, url, new ParamsFileCallback(param.get("path"),param.get("fileName"),param) {
                @Override
                public void onError(Call call, Exception e) {
                    Log.e(TAG,call.request().toString(),e);
                    // Only a success removes an entry, so failed entries stay for the next
                    // ACTION_DOWNLOAD_RES.
                    isSuccess.set(false);
                    // When the last callback is an error, the same fallback-or-retry choice is
                    // made as in doDownloadRes.
                    if (count.incrementAndGet() == size){
                        if (!mIsUpdateActityShow){
                            getLocalConfig();
                        } else if (mSkipRes){
                            Log.e(TAG,"doReDownloadRes回调里面 跳过下载res资源1");
                            getLocalConfig();
                        } else {
                            EventBus.getDefault().post(new UpdateRetryEvent(ACTION_DOWNLOAD_RES));
                        }
                    }
                }

                @Override
                public void onResponse(File response) {
                    Log.e(TAG,"下载成功：" + response.getAbsolutePath());
                    // Reads the size from the map held by the callback, which is the map passed in
                    // as param.
                    mDownloadedResSize += Integer.valueOf(params.get("size"));
                    // Removing the finished entry means a later retry does not download it again.
                    mShouldReDownloadResList.remove(param);
                    Log.e(TAG,"------------------------------" + "size == " + mShouldReDownloadResList.size() + "------------------------------");
                    // 发送更新进度事件
                    EventBus.getDefault().post(new UpdateProgressEvent(mShouldDownloadResSize,mDownloadedResSize));

                    if (count.incrementAndGet() == size){
                        // Full success clears the list, extracts the stored zip and saves both
                        // versions, as in doDownloadRes.
                        if (isSuccess.get()){
                            Log.e(TAG,"doReDownloadRes回调里面 所有资源下载成功");
                            // 把失败列表清空
                            if (mShouldReDownloadResList != null){
                                mShouldReDownloadResList.clear();
                            }
                            // 通知显示假进度
                            EventBus.getDefault().post(new ShowFalseProgressEvent());

                            Log.e(TAG,"doReDownloadRes 解压zip开始");
                            boolean isSuccess = ZipUtil.extractZip(mDownloadedZipFile, mGameRootPath.getAbsolutePath());
                            Log.e(TAG,"doReDownloadRes 解压zip结果：" + isSuccess);
                            if (isSuccess) {
                                // 更新本地game版本号和本地的 apk 版本号
                                String apkVersion = AppUtil.getVersionName(UpdateService.this);
                                String gameVersion = configJson.getString("min_version");
                                Log.e(TAG, "doReDownloadRes 更新本地app版本为：" + apkVersion + "，    游戏版本为：" + gameVersion);
                                AppPrefs.setAppVersion(UpdateService.this,apkVersion);
                                AppPrefs.setGameVersionNew(UpdateService.this,gameVersion);
                            } else {
                                Log.e(TAG,"doReDownloadRes 解压zip失败，本地资源进游戏");
                            }

                            getLocalConfig();
                        } else {
                            Log.e(TAG,"doReDownloadRes回调里面 部分资源下载失败");
                            // Some retries still failed. Without the UI or with skip_res the game
                            // starts on local files, otherwise the UI is asked to retry again.
                            if (!mIsUpdateActityShow){
                                getLocalConfig();
                            } else if (mSkipRes){
                                Log.e(TAG,"doReDownloadRes回调里面 跳过下载res资源1");
                                getLocalConfig();
                            } else {
                                EventBus.getDefault().post(new UpdateRetryEvent(ACTION_DOWNLOAD_RES));
                            }
                        }
                    }
                }
            });
        }
    }
}
