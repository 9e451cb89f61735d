/*
 * Runs a logcat child process that writes the device log into date-named files under the app's
 * files/logs directory, and uploads those files on request. onCreate reads the file count and size
 * limits and starts logcat. Intents with the actions stop, start and upload then control the
 * service through onStartCommand. The start and stop paths share only the logcat field, which
 * holds a process from a successful start until stop or onDestroy clears it.
 */
package org.egret.java.MahjongAndroid.log;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

import org.egret.java.MahjongAndroid.AppConfig;
import org.egret.java.MahjongAndroid.net.HttpUtils;
import org.egret.java.MahjongAndroid.net.StringCallback;
import org.egret.java.MahjongAndroid.util.AppPrefs;

public class LogService extends Service {

    private static final String TAG = "LogService";

    private SimpleDateFormat dateFormat;
    private SharedPreferences preferences;
    private int maxLogFiles;
    private long maxLogSize;
    private Process logcat;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("log_config", Context.MODE_PRIVATE);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        maxLogFiles = AppPrefs.getLogNum(this);
        // The stored size is multiplied by 1024 here and divided by 1024 again for logcat's -r,
        // which takes kilobytes; a stored 512 gives 524288 here and "-r 512".
        maxLogSize = AppPrefs.getLogSize(this) * 1024L;
        startLogging();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLogging();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();
            if ("stop".equalsIgnoreCase(action)) {
                stopLogging();
            }else if("start".equalsIgnoreCase(action)){
                startLogging();
            }else if("upload".equalsIgnoreCase(action)){
                String gameId = intent.getStringExtra("gameId");
                String userId = intent.getStringExtra("userId");
                String imei = intent.getStringExtra("imei");
                uploadLog(gameId,userId,imei);
            }
        }
        // START_STICKY lets the system restart the service after it is killed, and that restart
        // may deliver a null intent, which the check above ignores.
        return START_STICKY;
    }

    private File getLogDir() {
        return new File(getFilesDir(), "logs");
    }

    /**
     * logcat writes this app's log to a file named by the date, rotated at maxLogSize into at most
     * maxLogFiles files.
     */
    private void startLogging(){
        // Guards against a second logcat process; since onCreate already starts one, a start
        // action only has an effect after a stop.
        if (logcat != null) {
            return;
        }
        File logDir = getLogDir();
        logDir.mkdirs();
        // The date is taken once at start, so a process that runs past midnight keeps writing to
        // the starting day's file.
        File logFile = new File(logDir, dateFormat.format(new Date()) + ".log");
        try {
            logcat = Runtime.getRuntime().exec(new String[]{"logcat", "-f", logFile.getAbsolutePath(),
                    "-r", String.valueOf(maxLogSize / 1024), "-n", String.valueOf(maxLogFiles)});
        } catch (IOException e) {
            Log.e(TAG, "", e);
        }
    }

    private void stopLogging(){
        if (logcat != null) {
            // Clearing the field after destroy lets a later start launch a new process.
            logcat.destroy();
            logcat = null;
        }
    }

    private void uploadLog(String gameId,String userId,String imei){
        File[] logFiles = getLogDir().listFiles();
        // listFiles returns null when the directory does not exist or cannot be read, and then
        // nothing is uploaded.
        if (logFiles == null) {
            return;
        }
        String url = Uri.parse(AppConfig.getInstance().getLogUploadUrl()).buildUpon()
                .appendQueryParameter("gameId", gameId)
                .appendQueryParameter("userId", userId)
                .appendQueryParameter("imei", imei)
                .build().toString();
        // Each file goes in its own request to the same URL, and results come back asynchronously
        // per file; files are not deleted afterwards, and logcat may still be writing to the
        // newest one.
        for (final File logFile : logFiles) {
            HttpUtils.getInstance().upload(url, logFile, new StringCallback() {
                @Override
                public void onResponse(String response) {
                    Log.e(TAG, "uploaded " + logFile.getName() + ": " + response);
                }

                @Override
                public void onError(Call call, Exception e) {
                    Log.e(TAG, "", e);
                }
            });
        }
    }
}
