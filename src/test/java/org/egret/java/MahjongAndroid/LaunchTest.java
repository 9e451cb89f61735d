/*
 * End-to-end tests of the launch. MainActivity and the real UpdateService are run through Host
 * against a local GameServer, which serves a per-test copy of a file tree and records each request
 * path in order. Each test edits the served JSON with serve() or the manifest meta-data with
 * setting(), launches, and waits for the game page or an update screen. It then checks the
 * requests made, the saved config and prefs, and the files written under
 * UpdateService.mGameRootPath. Placeholders written as {server} in served files end up as this
 * server's address.
 */
package org.egret.java.MahjongAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.run.tpgame.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import gameserver.GameServer;
import gameserver.Host;

import org.egret.java.MahjongAndroid.update.UpdateService;
import org.egret.java.MahjongAndroid.util.AppPrefs;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launch from MainActivity through the real UpdateService, against the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * A fresh copy of the served files per test, so one test's serve() edits cannot reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Starts activities, finds them and waits for conditions. It is destroyed after each test
     * together with the server.
     */
    private final Host host = new Host();
    private Application app;
    private File serverFiles;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        serverFiles = tmp.newFolder("server");
        Path from = new File("stubs/server/files").toPath();
        // walk yields the source folder itself first, which maps onto the just-created, empty
        // serverFiles. REPLACE_EXISTING lets that copy pass, and the pre-order walk makes each
        // folder exist before its files are copied.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, serverFiles.toPath().resolve(from.relativize(file).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
        server = new GameServer(serverFiles);
        // 0 leaves the choice of port open. Every address below is built from server.url(), never
        // from a fixed port.
        server.start(0);
        app = RuntimeEnvironment.getApplication();
        setting("remote_config_url", server.url() + "/remote_config.json");
        // MainActivity's handlers are sticky, so an event left over from an earlier test would
        // fire as soon as the new activity registers.
        EventBus.getDefault().removeAllStickyEvents();
        // A static flag outlives the test that set it, for example
        // otherPackage_unpackedThenAnalysisGoesOn.
        UpdateService.skipCheckFalsePackage = false;
    }

    @After
    public void tearDown() throws Exception {
        host.destroy();
        server.stop();
    }

    public static void setting(String name, Object value) {
        Application app = RuntimeEnvironment.getApplication();
        // The mutable package info is the one the app's package manager reads, so the change shows
        // up in meta-data.
        android.os.Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        if (value instanceof Boolean) {
            metaData.putBoolean(name, (Boolean) value);
        } else {
            metaData.putString(name, (String) value);
        }
        // AppConfig reads meta-data only in init, so it is run again after every change.
        AppConfig.getInstance().init(app);
    }

    private void serve(String file, String key, Object value) throws Exception {
        Path path = new File(serverFiles, file).toPath();
        // The file is read fresh each time, so several serve() calls on one file add up. Nested
        // values are passed as JSONObject.
        JSONObject json = JSON.parseObject(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
        json.put(key, value);
        Files.write(path, json.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private String launch() throws Exception {
        host.startActivity(new Intent(app, MainActivity.class));
        return awaitGamePage();
    }

    private String awaitGamePage() throws Exception {
        // Waits up to 20 seconds for the update flow to finish before failing.
        assertTrue("game page opened", host.await(() -> host.find(WebViewActivity.class) != null, 20000));
        return JSON.parseObject(host.find(WebViewActivity.class).getIntent().getStringExtra("data")).getString("webUrl");
    }

    private UpdateActivity awaitUpdateActivity() throws Exception {
        assertTrue(host.await(() -> host.find(UpdateActivity.class) != null, 20000));
        return host.find(UpdateActivity.class);
    }

    private String savedConfig() throws Exception {
        return new String(Files.readAllBytes(app.getFileStreamPath("config.json").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void upToDate_entersGameWithMergedRemoteConfig() throws Exception {
        serve("config.json", "min_version", "1.0.0");
        // min_version matches the shipped game, so no tip is shown. config_url points back at this
        // server.
        serve("remote_config.json", "default", JSON.parseObject("{\"config_url\":\"{server}/config.json\",\"log_num\":3,\"log_size\":0}"));

        assertEquals(server.url() + "/game/index.html", launch());

        // Exactly two requests are made, the remote config and then the config it names, and no
        // zip is fetched.
        assertEquals("[/remote_config.json, /config.json]", server.requests.toString());
        JSONObject saved = JSON.parseObject(savedConfig());
        assertEquals("tpgame", saved.getString("track_name"));
        assertEquals("1.0.0", saved.getString("min_version"));
        assertEquals(3, AppPrefs.getLogNum(app));
        // A log_size of 0 is stored as 1024, so zero falls back to a default.
        assertEquals(1024, AppPrefs.getLogSize(app));
        assertEquals("1.0.0", AppPrefs.getGameVersionNew(app));
        assertFalse(AppPrefs.getConfigMd5(app).isEmpty());
        assertNull(host.find(UpdateActivity.class));
    }

    @Test
    public void testVersion_fetchesConfigUrlTest() throws Exception {
        // A test build follows config_url_test instead of config_url. The request list shows
        // none.json is never asked for.
        setting("release_version", false);
        serve("remote_config.json", "default", JSON.parseObject("{\"config_url\":\"{server}/none.json\",\"config_url_test\":\"{server}/config_test.json\"}"));
        // hot 0 means no code update, and the page comes from this config's update_url.
        Files.write(new File(serverFiles, "config_test.json").toPath(), "{\"update_url\":\"{server}/test\",\"hot\":0}".getBytes());

        assertEquals(server.url() + "/test/index.html", launch());
        assertEquals("[/remote_config.json, /config_test.json]", server.requests.toString());
    }

    @Test
    public void offlineFirstRun_readsAssetsConfig() throws Exception {
        // The remote config is missing, so the page address comes from the config shipped in
        // assets, not from this server.
        setting("remote_config_url", server.url() + "/missing.json");

        assertEquals("http://localhost:8080/game/index.html", launch());

        JSONObject saved = JSON.parseObject(savedConfig());
        assertEquals("tpgame", saved.getString("track_name"));
        assertEquals("http://localhost:8080/config.json", saved.getString("config_url"));
    }

    @Test
    public void laterRunWithoutUpdateUrl_fetchesConfigUrlFirst() throws Exception {
        setting("remote_config_url", server.url() + "/missing.json");
        // A config left by an earlier run has config_url but no update_url, so it has to be
        // fetched before the game can open.
        Files.write(app.getFileStreamPath("config.json").toPath(), ("{\"config_url\":\"" + server.url() + "/config.json\"}").getBytes());
        AppPrefs.setConfigMd5(app, "md5-of-last-run");

        assertEquals(server.url() + "/game/index.html", launch());

        assertEquals("[/missing.json, /config.json]", server.requests.toString());
        assertTrue(savedConfig().contains("update_url"));
        // The stored MD5 is left as it was.
        assertEquals("md5-of-last-run", AppPrefs.getConfigMd5(app));
    }

    @Test
    public void updateTip_yes_downloadsZipAndChangedResources() throws Exception {
        // With this app version stored, the served config triggers the update tip.
        AppPrefs.setAppVersion(app, "1.0.0");
        host.startActivity(new Intent(app, MainActivity.class));
        UpdateActivity tip = awaitUpdateActivity();
        assertEquals(View.VISIBLE, tip.findViewById(R.id.update_tip_new_version_frame).getVisibility());
        assertEquals("当前版本号:1.0.0 1.0.0", ((TextView) tip.findViewById(R.id.update_tip_old_version_tv)).getText().toString());
        assertEquals("最新版本号:1.0.0 1.0.1", ((TextView) tip.findViewById(R.id.update_tip_new_version_tv)).getText().toString());
        // The No button shows, so this tip is not forced.
        assertEquals(View.VISIBLE, tip.findViewById(R.id.update_tip_no_btn).getVisibility());

        tip.findViewById(R.id.update_tip_yes_btn).performClick();
        assertEquals(server.url() + "/game/index.html", awaitGamePage());

        // index.html is the same as the shipped one: only the changed resource is fetched
        assertEquals("[/remote_config.json, /config.json, /code.zip, /game/resource/f0/f0e1d2c3_13.png]", server.requests.toString());
        File root = UpdateService.mGameRootPath;
        assertTrue(new File(root, "index.html").isFile());
        assertTrue(new File(root, "all.manifest").isFile());
        assertEquals("bg version 2\n", new String(Files.readAllBytes(new File(root, "resource/f0/f0e1d2c3_13.png").toPath())));
        assertEquals("1.0.1", AppPrefs.getGameVersionNew(app));
        // The downloaded zip is kept in the files dir after it has been extracted.
        assertTrue(new File(app.getFilesDir(), "temp.zip").isFile());

        // The tip closes on a delay after the game is entered, and 1600 ms of idling is enough for
        // it to be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(tip.isFinishing());
    }

    @Test
    public void updateTip_no_entersGameAlreadyThere() throws Exception {
        AppPrefs.setAppVersion(app, "1.0.0");
        String gameVersion = AppPrefs.getGameVersionNew(app);
        host.startActivity(new Intent(app, MainActivity.class));

        awaitUpdateActivity().findViewById(R.id.update_tip_no_btn).performClick();

        assertEquals(server.url() + "/game/index.html", awaitGamePage());
        // Declining fetches no zip and leaves the game version unchanged.
        assertEquals("[/remote_config.json, /config.json]", server.requests.toString());
        assertEquals(gameVersion, AppPrefs.getGameVersionNew(app));
    }

    @Test
    public void quietUpdate_downloadsWithoutTip() throws Exception {
        AppPrefs.setAppVersion(app, "1.0.0");
        // quiet_update runs the same download as Yes without ever showing the tip.
        serve("config.json", "quiet_update", true);

        assertEquals(server.url() + "/game/index.html", launch());

        assertNull(host.find(UpdateActivity.class));
        assertTrue(new File(UpdateService.mGameRootPath, "resource/f0/f0e1d2c3_13.png").isFile());
        assertEquals("1.0.1", AppPrefs.getGameVersionNew(app));
    }

    @Test
    public void skipRes_extractsZipOnly() throws Exception {
        // skip_res extracts the zip but asks for no resource files, and the game version still
        // moves to 1.0.1.
        serve("config.json", "skip_res", true);

        launch();

        assertFalse(server.requests.toString().contains("/resource/"));
        assertTrue(new File(UpdateService.mGameRootPath, "index.html").isFile());
        assertEquals("1.0.1", AppPrefs.getGameVersionNew(app));
    }

    @Test
    public void hotOff_entersWithoutUpdate() throws Exception {
        serve("config.json", "hot", 0);

        launch();

        // contains is checked against whole request paths, so no element may equal "/code.zip".
        assertFalse(server.requests.contains("/code.zip"));
        // No update is applied, so the game version keeps its empty default.
        assertEquals("", AppPrefs.getGameVersionNew(app));
    }

    @Test
    public void newerApk_opensVersionUpdate() throws Exception {
        // VersionCode 2 is above the app's own code, which sends the flow to
        // VersionUpdateActivity.
        serve("remote_config.json", "androidVersion", JSON.parseObject("{\"VersionCode\":2,\"VersionName\":\"2.0.0\",\"app_down_Url\":\"{server}/app.apk\"}"));
        host.startActivity(new Intent(app, MainActivity.class));

        assertTrue(host.await(() -> host.find(VersionUpdateActivity.class) != null, 20000));
        Intent intent = host.find(VersionUpdateActivity.class).getIntent();
        assertEquals("1.0.0", intent.getStringExtra("version"));
        assertEquals("2.0.0", intent.getStringExtra("newVersion"));
        assertEquals(server.url() + "/app.apk", intent.getStringExtra("downUrl"));
        // Only the remote config is fetched, and config.json is never requested.
        assertEquals("[/remote_config.json]", server.requests.toString());
    }

    @Test
    public void otherPackage_unpackedThenAnalysisGoesOn() throws Exception {
        serve("config.json", "gameurl", "{server}/package.zip");
        // min_version matches so no tip interrupts, leaving the other package as the only extra
        // step.
        serve("config.json", "min_version", "1.0.0");
        new File(serverFiles, "package").mkdir();
        Files.write(new File(serverFiles, "package/main.js").toPath(), "other".getBytes());

        assertEquals(server.url() + "/game/index.html", launch());

        // main.js from the served package folder ends up in the game root.
        assertEquals("other", new String(Files.readAllBytes(new File(UpdateService.mGameRootPath, "main.js").toPath())));
        // Set by MainActivity.checkFalsePackageBack once the unpack finished or failed.
        assertTrue(UpdateService.skipCheckFalsePackage);
    }

    @Test
    public void failedResource_retryDownloadsOnlyIt() throws Exception {
        AppPrefs.setAppVersion(app, "1.0.0");
        File resource = new File(serverFiles, "game/resource/f0/f0e1d2c3_13.png");
        File away = new File(serverFiles, "away.png");
        // Moving the resource away makes its download fail, which shows the failure frame.
        assertTrue(resource.renameTo(away));
        host.startActivity(new Intent(app, MainActivity.class));
        UpdateActivity tip = awaitUpdateActivity();
        tip.findViewById(R.id.update_tip_yes_btn).performClick();

        assertTrue(host.await(() -> tip.findViewById(R.id.update_tip_download_fial_frame).getVisibility() == View.VISIBLE, 20000));
        assertEquals(View.GONE, tip.findViewById(R.id.update_tip_progress_frame).getVisibility());
        assertTrue(away.renameTo(resource));
        // The request count before the retry, so the sublist below holds only the requests made by
        // the retry.
        int asked = server.requests.size();
        tip.findViewById(R.id.update_tip_download_retry_btn).performClick();

        assertEquals(server.url() + "/game/index.html", awaitGamePage());
        // The retry fetches only the resource that failed. The configs and the zip are not asked
        // for again.
        assertEquals("[/game/resource/f0/f0e1d2c3_13.png]", server.requests.subList(asked, server.requests.size()).toString());
        assertTrue(new File(UpdateService.mGameRootPath, "resource/f0/f0e1d2c3_13.png").isFile());
    }
}
