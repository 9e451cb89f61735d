/*
 * Sets up the process-wide application object. MultiDex is installed first. onCreate then reads
 * this process's name from /proc, and only when that name equals the package name (the main
 * process) does it initialize AppConfig and put this object in front of the existing crash
 * handler. In every process it then initializes AdjustUtil with the configured token, registers
 * lifecycle callbacks and loads a native library. A crash in the main process sets the log-upload
 * preference to 1 before the earlier handler runs.
 */
package org.egret.java.MahjongAndroid;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.egret.java.MahjongAndroid.util.AdjustUtil;
import org.egret.java.MahjongAndroid.util.AppPrefs;

public class App extends Application implements Thread.UncaughtExceptionHandler {
    /**
     * Started minus stopped activities across the whole process. It is static, so every instance
     * shares it, and only the lifecycle callbacks below change it.
     */
    private static int activityCount;
    /**
     * Handler that was installed before this one. It stays null outside the main process, so no
     * chaining happens there.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Returns the first line of /proc/<pid>/cmdline, trimmed. trim also strips the trailing NUL
     * characters in that file, since it removes every char up to U+0020. Returns null on any error
     * while opening or reading, and also when the file is empty (readLine gives null).
     */
    private static String readProcessName(int pid) {
        BufferedReader reader = null;
        String processName = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }
        try {
            reader.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return processName;
    }

    private void checkSdkConfig(String packageName, String process) {
        if (TextUtils.isEmpty(AppConfig.getInstance().getChannel())) {
        }
    }

    /**
     * MultiDex.install has to run here, before onCreate, so classes from secondary dex files can
     * be loaded.
     */
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public void onCreate() {
        super.onCreate();
        String packageName = getPackageName();
        String processName = readProcessName(android.os.Process.myPid());
        // Secondary processes of the app carry names such as package:suffix, so this test limits
        // config init and the crash handler to the main process. A null process name also fails
        // it.
        if (packageName != null && packageName.equals(processName)) {
            AppConfig.getInstance().init(this);
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        // Runs in every process. Outside the main process, AppConfig.init has not been called
        // here.
        AdjustUtil.init(this, AppConfig.getInstance().getToken());
        checkSdkConfig(packageName, processName);
        // Started and stopped events maintain activityCount, and resume and pause are forwarded to
        // AdjustUtil. The other callbacks do nothing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity activity) {
                activityCount++;
            }

            public void onActivityStopped(Activity activity) {
                activityCount--;
            }

            public void onActivityResumed(Activity activity) {
                AdjustUtil.onResume();
            }

            public void onActivityPaused(Activity activity) {
                AdjustUtil.onPause();
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        System.loadLibrary("msaoaidsec");
    }

    /**
     * Any exception while logging or saving the flag is swallowed, so the previous handler still
     * receives the crash.
     */
    public void uncaughtException(Thread t, Throwable e) {
        try {
            Log.e("App", "uncaughtException 设置日志自动上传开关为: 1");
            Log.e("App", "", e);
            AppPrefs.setLogOpen(this, 1);
        } catch (Exception e2) {
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
