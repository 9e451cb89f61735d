/*
 * Shared entry point for asynchronous GET and multipart upload requests with OkHttp. Every request
 * is enqueued. On failure the ResultCallback's onError is dispatched through TaskExecutor. When a
 * response arrives, the callback validates it, parses it with parseNetworkResponse and gets
 * onResponse or onError directly on OkHttp's callback thread. get and getWithClient both go
 * through execute, which can use a client supplied by the caller in place of the shared one.
 */
package org.egret.java.MahjongAndroid.net;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {
    /**
     * volatile makes sure a thread that sees a non-null instance in the unlocked check also sees
     * it fully constructed.
     */
    private static volatile HttpUtils instance;
    private OkHttpClient client;
    private TaskExecutor executor;// 分派回调任务

    private HttpUtils() {
        client = new OkHttpClient.Builder()                      // 获得一个 OkHttpClient 对象
                .connectTimeout(8, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        executor = TaskExecutor.getInstance();
    }

    /**
     * The second check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static HttpUtils getInstance() {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils();
                }
            }
        }
        return instance;
    }

    /*
     * get请求
     */
    public void get(String url, ResultCallback callback) {
        execute(null, url, null, null, null, callback);
    }

    /*
     * get请求
     */
    public void execute(OkHttpClient client, String url, Map<String, String> params, Map<String, String> headers, Object tag, final ResultCallback callback) {
        Log.e("OkHttpUtils", "get = " + url);
        // Each entry is appended as an encoded query parameter: a base path /p with {a=1} becomes
        // /p?a=1.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        final Request.Builder requestBuilder = new Request.Builder().url(builder.build().toString()).tag(tag).get();
        if (headers != null && headers.size() > 0) {
            // Headers.of replaces the whole header set on the builder rather than adding to it.
            requestBuilder.headers(Headers.of(headers));
        }
        Request request = requestBuilder.build();
        // A null client means the shared client built in the constructor.
        final Call call = client == null ? this.client.newCall(request) : client.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                notifyFailure(call, e, callback);
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                // A canceled call is reported as a failure through the executor, even though a
                // response arrived.
                if (call.isCanceled()) {
                    notifyFailure(call, new IOException("Canceled!"), callback);
                } else {
                    // Parsing errors, including those from FileCallback's file writes, go to
                    // onError on the same thread.
                    if (callback.validateReponse(response)) {
                        try {
                            callback.onResponse(callback.parseNetworkResponse(response));
                        } catch (Exception e) {
                            callback.onError(call, e);
                        }
                    } else {
                        // The invalid response is closed before onError so its connection is
                        // released.
                        response.close();
                        callback.onError(call, new IOException("response is invalidate"));
                    }
                }
            }
        });
    }

    /*
     * get请求，指定client
     */
    public void getWithClient(OkHttpClient client, String url, ResultCallback callback) {
        execute(client, url, null, null, null, callback);
    }

    /*
     * 分派任务，回调用户定义的接口，请求失败的回调
     */
    public void notifyFailure(final Call call, final Exception e, final ResultCallback callback) {
        // With no callback the failure is dropped.
        if (callback == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
            }
        });
    }

    /*
     * 上传文件
     */
    public void upload(String url, File file, final ResultCallback callback) {
        // A null or missing file returns without any callback being invoked.
        if (file == null || !file.exists()) {
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The form carries a text part "filename" and a file part "img", both using the file's
        // name.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("filename", file.getName()).addFormDataPart("img", file.getName(), body)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        // Handled like execute, except that there is no cancellation check and the shared client
        // is always used.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                notifyFailure(call, e, callback);
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                if (callback.validateReponse(response)) {
                    try {
                        callback.onResponse(callback.parseNetworkResponse(response));
                    } catch (Exception e) {
                        callback.onError(call, e);
                    }
                } else {
                    response.close();
                    callback.onError(call, new IOException("response is invalidate"));
                }
            }
        });
    }

}
