/*
 * Runs LogService against a MockWebServer after pointing the log_upload_url setting at it. An
 * UPLOAD intent carrying game, user and device ids must then POST each file in the logs directory
 * as its own request. Creating the service makes the logs directory, so the files are written
 * after create and before the command.
 */
package org.egret.java.MahjongAndroid.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.egret.java.MahjongAndroid.LaunchTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {

    @Test
    public void upload_sendsEachLogFileWithItsParameters() throws Exception {
        MockWebServer server = new MockWebServer();
        // One queued response per log file, since each file is sent separately.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        server.start();
        try {
            LaunchTest.setting("log_upload_url", server.url("/log/upload").toString());
            Application app = RuntimeEnvironment.getApplication();
            ServiceController<LogService> service = Robolectric.buildService(LogService.class).create();
            File logs = new File(app.getFilesDir(), "logs");
            assertTrue(logs.isDirectory());
            Files.write(new File(logs, "2026-12-16.log").toPath(), "line one".getBytes());
            Files.write(new File(logs, "2026-12-17.log").toPath(), "line two".getBytes());

            // The extras become query parameters in the order gameId, userId, imei.
            service.withIntent(new Intent("UPLOAD").putExtra("gameId", "g1").putExtra("userId", "u1").putExtra("imei", "i1")).startCommand(0, 1);

            String[] bodies = new String[2];
            for (int i = 0; i < 2; i++) {
                // takeRequest returns null after 10 seconds with no request, which makes the next
                // line fail.
                RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
                assertEquals("POST", request.getMethod());
                assertEquals("/log/upload?gameId=g1&userId=u1&imei=i1", request.getPath());
                bodies[i] = request.getBody().readUtf8();
            }
            String both = bodies[0] + bodies[1];
            assertTrue(both.contains("filename=\"2026-12-16.log\"") && both.contains("filename=\"2026-12-17.log\""));
            for (String body : bodies) {
                // Each body holds its own file's text: the body naming the first file contains
                // "line one" and the other body does not.
                assertEquals(body.contains("16.log\""), body.contains("line one"));
            }

            // The stop and start actions and destroy are only run through, with nothing asserted.
            service.withIntent(new Intent("stop")).startCommand(0, 2);
            service.withIntent(new Intent("start")).startCommand(0, 3);
            service.destroy();
        } finally {
            server.shutdown();
        }
    }
}
