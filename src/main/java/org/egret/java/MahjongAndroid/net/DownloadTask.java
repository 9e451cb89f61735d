/*
 * Downloads a file over HTTP with OkHttp on an AsyncTask worker thread, resuming a partial file
 * left by an earlier run. doInBackground first asks getRemoteLength for the full size and compares
 * it with the local file. It then sends a Range request and writes the bytes through a
 * RandomAccessFile, publishing progress as it goes. onProgressUpdate and onPostExecute pass
 * progress, the finished file or an error to the DownloadListener on the UI thread. The
 * destination is kept in the destFile field so onPostExecute can hand it over once the background
 * work ends.
 */
package org.egret.java.MahjongAndroid.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.egret.java.MahjongAndroid.util.Md5Util;

/**
 * okhttp断点续传下载
 */
public class DownloadTask extends AsyncTask<String, Integer, Integer> {

    /**
     * Result codes passed from doInBackground to onPostExecute; a null result instead means no
     * listener was set.
     */
    private static final int TYPE_SUCCESS = 0;
    private static final int TYPE_FAILED = 1;

    private OkHttpClient client;
    private File destFile;
    private long totalLength;
    private Context context;

    private DownloadListener listener;
    /**
     * Starts at -1 so that a first progress value of 0 still reaches the listener.
     */
    private int lastProgress = -1;

    public DownloadTask(Context context, DownloadListener listener) {
        this.context = context;
        this.listener = listener;
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    @Override
    protected Integer doInBackground(String... params) {
        RandomAccessFile accessFile = null;
        InputStream is = null;
        long length = 0;// 本地文件总长度
        int total = 0;// 网络请求总长度
        int p;// 网络请求进度

        // With emulated external storage the file goes in the storage root, otherwise in the app's
        // external cache directory.
        if (Environment.isExternalStorageEmulated()) {
            destFile = Environment.getExternalStorageDirectory();
        } else {
            destFile = context.getExternalCacheDir();
        }
        // The name comes from Md5Util.md5 of the URL, so the same URL maps to the same file on
        // each run, which is what lets a partial file be found and resumed.
        destFile = new File(destFile, Md5Util.md5(params[0]) + ".apk");
        Log.d("DownloadTask", destFile.getAbsolutePath());

        if (destFile.exists()) {
            length = destFile.length();
        }
        // This is a separate full GET whose body is closed after its length is read; a result of 0
        // means that request failed.
        totalLength = getRemoteLength(params[0]);

        // Without a listener nothing is downloaded and the task yields null.
        if (listener != null) {
            if (totalLength == 0) {
                return TYPE_FAILED;
            } else if (length == totalLength) {
                return TYPE_SUCCESS;// 已下载完成
            }

            // Sizes are in hundredths of a megabyte: 5,242,880 bytes is 5 MB, giving 500.
            total = (int) ((double) totalLength / 1024 / 1024 * 100);

            // Asks only for the bytes not yet on disk; with 3000 bytes saved the header is
            // "bytes=3000-".
            Request request = new Request.Builder()
                    .url(params[0])
                    .addHeader("Range", "bytes=" + length + "-")
                    .build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                if (response != null) {
                    is = response.body().byteStream();
                    if (!response.isSuccessful()) {
                        return TYPE_FAILED;
                    }
                    // A 200 reply carries the whole file, so writing restarts at offset 0 instead
                    // of appending after the old bytes.
                    if (response.code() != 206) {
                        length = 0;// 服务器未按Range续传，从头写入
                    }

                    accessFile = new RandomAccessFile(destFile, "rw");
                    // Truncates anything past the kept length; when length was reset to 0 this
                    // clears the old partial content.
                    accessFile.setLength(length);
                    accessFile.seek(length);// 跳过已下载的文件

                    byte[] bytes = new byte[1024];
                    int len;
                    int download = 0;
                    while ((len = is.read(bytes)) != -1) {
                        download += len;

                        accessFile.write(bytes, 0, len);
                        // Counts the bytes already on disk plus the bytes received now: 3 MB saved
                        // plus 1 MB read gives 400.
                        p = (int) (((double) download + length) / 1024 / 1024 * 100);
                        publishProgress(p, total);
                    }

                    response.body().close();
                    return TYPE_SUCCESS;
                }
                return TYPE_FAILED;
            } catch (Exception e) {
                // Any error is logged and falls through to TYPE_FAILED after the finally block
                // closes the file and the stream.
                Log.e("DownloadTask", "", new IOException("断点续传下载失败"));
            } finally {
                if (accessFile != null) {
                    try {
                        accessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return TYPE_FAILED;
        }

        return null;
    }

    /*
     * 更新下载进度
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        int progress = values[0];
        // Repeated values are dropped because many 1 KB chunks map to the same hundredth of a
        // megabyte.
        if (listener != null && progress > lastProgress) {
            listener.onProgress(progress, values[1]);
            lastProgress = progress;
        }
    }

    /*
     * 请求完成回调
     */
    @Override
    protected void onPostExecute(Integer result) {
        // 没有监听者时doInBackground返回null
        if (result == null) {
            // A null result means there is no listener to notify.
            return;
        }
        switch (result) {
            case TYPE_SUCCESS:
                if (listener != null) {
                    listener.onDownloaded(destFile);
                }
                break;
            case TYPE_FAILED:
                if (listener != null) {
                    listener.onError();
                }
                break;
        }
    }

    /*
     * 获取请求数据的总长度
     */
    private long getRemoteLength(String url) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            Call call = client.newCall(request);
            Response response = call.execute();
            if (response != null && response.isSuccessful()) {
                long p = response.body().contentLength();
                response.body().close();
                return p;
            }
            response.close();
        } catch (IOException e) {
            Log.d("DownloadTask", "", e);
        }
        // Both a non-2xx reply and an IOException end up here and report 0.
        return 0;
    }

    /**
     * AsyncTask calls these methods on the UI thread, from onProgressUpdate and onPostExecute.
     */
    public interface DownloadListener {
        /*
         * 下载进度回调
         *
         * @params p：下载进度
         * @params total：文件总长度
         */
        void onProgress(int p, int total);

        /*
         * 下载完成回调
         */
        void onDownloaded(File file);

        /*
         * 下载失败回调
         */
        void onError();
    }
}
