package org.egret.java.MahjongAndroid.log;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.text.SimpleDateFormat;

import org.egret.java.MahjongAndroid.util.AppPrefs;

public class LogService extends Service {

    private SimpleDateFormat dateFormat;
    private SharedPreferences preferences;
    private int maxLogFiles;
    private long maxLogSize;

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
        // 1024L makes the product a long, so a large getLogSize value cannot overflow int; for
        // example 512 becomes 524288.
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
        // The system may restart a START_STICKY service with a null intent, and that case has to
        // do nothing here.
        if(intent != null) {
            String action = intent.getAction();
            // Actions are compared ignoring case, so "STOP" and "stop" behave the same. An unknown
            // action is ignored.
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
        return START_STICKY;
    }

    private void startLogging(){

    }

    private void stopLogging(){

    }

    private void uploadLog(String gameId,String userId,String imei){

    }
}
