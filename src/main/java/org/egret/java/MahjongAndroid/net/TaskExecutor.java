/*
 * Chooses once, when the class loads, where callback work runs. On Android, where android.os.Build
 * loads and reports a nonzero SDK version, MainThreadExecutor posts each Runnable to the main
 * Looper. Otherwise the base class runs it on a pooled background thread. HttpUtils and
 * FileCallback use getInstance to deliver errors and progress.
 */
package org.egret.java.MahjongAndroid.net;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Thread pool
 * 用于请求结果处理任务线程的分派
 */
public class TaskExecutor {
    private static final TaskExecutor instance = createInstance();

    private static TaskExecutor createInstance() {
        try {
            Class.forName("android.os.Build");
            if (Build.VERSION.SDK_INT != 0) {
                // 有 Build、运行的目标平台在 android 上
                return new MainThreadExecutor();
            }
        } catch (ClassNotFoundException ignored) {
        }
        return new TaskExecutor();
    }

    public static TaskExecutor getInstance() {
        return instance;
    }

    public Executor getExecutor() {
        // Each call creates a new cached thread pool, and execute calls this for every task.
        return Executors.newCachedThreadPool();
    }

    public void execute(Runnable runnable) {
        getExecutor().execute(runnable);
    }

    static class MainThreadExecutor extends TaskExecutor {

        @Override
        public Executor getExecutor() {
            return new HandlerExecutor();
        }

        static class HandlerExecutor implements Executor {
            private final Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(Runnable command) {
                // Posted runnables run on the main thread in the order they were posted.
                handler.post(command);
            }
        }
    }
}
