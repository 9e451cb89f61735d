/*
 * Tests HttpUtils, RetryInterceptor, DownloadTask and TaskExecutor against a MockWebServer that is
 * started before and shut down after each test. Callbacks append to a shared results list and note
 * which thread they ran on. Work finishes on background threads, while main-thread posts run only
 * when the looper is idled, so awaitResults alternates idling the main looper with short sleeps
 * until enough results arrive.
 */
package org.egret.java.MahjongAndroid.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.egret.java.MahjongAndroid.util.Md5Util;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();
    private final List<String> results = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Records a body or an error, each tagged by thread: a body gets " off main" only when it is
     * delivered off the main looper.
     */
    private StringCallback callback() {
        return new StringCallback() {
            public void onResponse(String response) {
                results.add(response + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
            }

            public void onError(Call call, Exception e) {
                results.add("error " + (Looper.myLooper() == Looper.getMainLooper() ? "on main" : "off main"));
            }
        };
    }

    /**
     * Runs up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds at
     * most. It returns without failing if the count is not reached and leaves that to the asserts.
     */
    private void awaitResults(int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void get_givesBodyOrErrorForHttpFailure() throws Exception {
        server.enqueue(new MockResponse().setBody("hello"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("busy"));
        // Each call waits for its result before the next one starts, so the order in results
        // matches the order of the requests.
        HttpUtils.getInstance().get(server.url("/a?x=1").toString(), callback());
        awaitResults(1);
        HttpUtils.getInstance().get(server.url("/b").toString(), callback());
        awaitResults(2);
        // Shutting the server down makes the third call fail to connect.
        server.shutdown();
        HttpUtils.getInstance().get(server.url("/c").toString(), callback());
        awaitResults(3);

        // Requests already recorded can still be taken after shutdown.
        assertEquals("/a?x=1", server.takeRequest().getPath());
        // a connection failure is handed to the main thread, an HTTP failure is not
        assertEquals("[hello off main, error off main, error on main]", results.toString());
    }

    @Test
    public void upload_sendsTheFileAsMultipartOrNothingWhenMissing() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        File file = tmp.newFile("a.log");
        Files.write(file.toPath(), "log text".getBytes());
        // The missing file is passed first, and the request count of 1 below shows it sent
        // nothing.
        HttpUtils.getInstance().upload(server.url("/up").toString(), new File(tmp.getRoot(), "none.log"), callback());
        HttpUtils.getInstance().upload(server.url("/up").toString(), file, callback());
        awaitResults(1);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        String body = request.getBody().readUtf8();
        // The multipart body has a "filename" field and an "img" part that carries the file under
        // its own name.
        assertTrue(body.contains("name=\"filename\"") && body.contains("name=\"img\"; filename=\"a.log\"") && body.contains("log text"));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void retryInterceptor_retriesUpToItsMaximum() throws Exception {
        // With 3 as the maximum, a call makes up to 4 attempts. Responses of 500, 500, 200 return
        // the third body after 3 requests, and four 503s return the last 503 after 4, 7 requests
        // in total.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RetryInterceptor(3)).build();
        server.enqueue(new MockResponse().setResponseCode(500).setBody("busy"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("busy"));
        server.enqueue(new MockResponse().setBody("third"));
        try (Response response = client.newCall(new Request.Builder().url(server.url("/r")).build()).execute()) {
            assertEquals("third", response.body().string());
        }
        for (int i = 0; i < 4; i++) {
            server.enqueue(new MockResponse().setResponseCode(503).setBody("busy"));
        }
        try (Response response = client.newCall(new Request.Builder().url(server.url("/r")).build()).execute()) {
            assertEquals(503, response.code());
        }
        assertEquals(7, server.getRequestCount());
    }

    @Test
    public void downloadTask_startsOverWhenRangeIsIgnoredAndFailsOnAnErrorStatus() throws Exception {
        String url = server.url("/app.apk").toString();
        File apk = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), Md5Util.md5(url) + ".apk");
        // Six bytes already in the partial file make DownloadTask ask for only the rest.
        Files.write(apk.toPath(), "stand-".getBytes());
        DownloadTask.DownloadListener listener = new DownloadTask.DownloadListener() {
            public void onProgress(int p, int total) {
            }

            public void onDownloaded(File file) {
                results.add(file.getName());
            }

            public void onError() {
                results.add("error");
            }
        };
        // the whole file comes back with 200 instead of the rest with 206
        server.enqueue(new MockResponse().setBody("whole apk"));
        server.enqueue(new MockResponse().setBody("whole apk"));
        // The file must end up as the whole body, not the six bytes followed by it, and the task
        // reports the file by name.
        new DownloadTask(RuntimeEnvironment.getApplication(), listener).execute(url);
        awaitResults(1);
        server.enqueue(new MockResponse().setBody("whole apk v2"));
        // The second task meets a 500 and reports onError, leaving the file as the first task
        // wrote it.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("busy"));
        new DownloadTask(RuntimeEnvironment.getApplication(), listener).execute(url);
        awaitResults(2);

        assertEquals("[" + apk.getName() + ", error]", results.toString());
        assertEquals("whole apk", new String(Files.readAllBytes(apk.toPath())));
    }

    @Test
    public void taskExecutor_runsOnTheMainThread() {
        // The runnable runs only once the main looper is idled, and it records true because it
        // runs on the main thread.
        TaskExecutor.getInstance().execute(() -> results.add(String.valueOf(Looper.myLooper() == Looper.getMainLooper())));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true]", results.toString());
    }
}
