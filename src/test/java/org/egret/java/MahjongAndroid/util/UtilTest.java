/*
 * Checks the util classes one by one: encoding and hashing, stream and zip reading, zip extraction
 * that stays inside its target, and stored preferences with their defaults. It also covers
 * resource and device id lookup, bitmap fetching, the permission callback flow and the Adjust
 * wrapper. Zip inputs are built in memory from name and text pairs. Temporary files and folders
 * come from a TemporaryFolder rule that is cleared after each test.
 */
package org.egret.java.MahjongAndroid.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.run.tpgame.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Takes names and texts in alternating order, so it needs an even count. Entries are written
     * in the given order, and the stream is closed before the bytes are read so the zip is
     * complete.
     */
    private static byte[] zip(String... namesAndTexts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private File zipFile(String... namesAndTexts) throws IOException {
        File file = tmp.newFile();
        Files.write(file.toPath(), zip(namesAndTexts));
        return file;
    }

    @Test
    public void base642_encodesLikeBase64() {
        // Multiplying by 37 and casting to byte spreads the values over the whole byte range, so i
        // = 7 gives 259, stored as 3.
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 37);
        }
        // Sizes 0 to 5 cover every remainder mod 3, so each padding case of zero, one or two "="
        // is compared, and 100 checks a longer run.
        for (int size : new int[]{0, 1, 2, 3, 4, 5, 100}) {
            byte[] part = java.util.Arrays.copyOf(data, size);
            assertEquals(Base64.getEncoder().encodeToString(part), Base642.encode(part));
        }
    }

    @Test
    public void md5AndFileUtil() {
        // A null input gives an empty string, and other inputs give lowercase 32-digit hex.
        assertEquals("", Md5Util.md5(null));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Md5Util.md5("a"));
        // Lines are read one by one and each is ended with "\n", so "\r\n" becomes "\n" and a
        // final newline is added.
        assertEquals("a\nb\n", FileUtil.readStream(new ByteArrayInputStream("a\r\nb".getBytes())));
    }

    @Test
    public void zipUtil_readsEntryAndExtractsInsideTheTargetOnly() throws Exception {
        // The third entry names a path one level above any extraction folder.
        File zip = zipFile("all.manifest", "{\"a\":\n1}", "dir/f.txt", "abc", "../evil.txt", "x");
        // The entry text is read with its line breaks dropped.
        assertEquals("{\"a\":1}", ZipUtil.readZipEntryText(zip, "all.manifest"));
        // An absent entry gives an empty string, while an absent zip file gives null.
        assertEquals("", ZipUtil.readZipEntryText(zip, "none"));
        assertNull(ZipUtil.readZipEntryText(new File(tmp.getRoot(), "missing.zip"), "all.manifest"));

        File out = tmp.newFolder("out");
        assertTrue(ZipUtil.extractZip(zip, out.getAbsolutePath()));
        assertEquals("abc", new String(Files.readAllBytes(new File(out, "dir/f.txt").toPath())));
        // The ../ entry is not written into the parent of the out folder, while the normal entry
        // is extracted.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        // A zip whose only entry is empty makes extractZip return false.
        assertFalse(ZipUtil.extractZip(zipFile("empty.txt", ""), tmp.newFolder("empty").getAbsolutePath()));
    }

    @Test
    public void streamUnzipper_extractsAndRefusesEscapingEntries() throws Exception {
        File out = tmp.newFolder("out");
        // A backslash in an entry name is taken as a folder separator, so a\b.txt lands at
        // a/b.txt.
        assertTrue(StreamUnzipper.extractZipStream(new ByteArrayInputStream(zip("a\\b.txt", "ab")), out, null));
        assertEquals("ab", new String(Files.readAllBytes(new File(out, "a/b.txt").toPath())));
        // An entry that leads out of the target makes the call return false and writes nothing
        // above the target.
        assertFalse(StreamUnzipper.extractZipStream(new ByteArrayInputStream(zip("../x.txt", "x")), out, null));
        assertFalse(new File(tmp.getRoot(), "x.txt").exists());
    }

    @Test
    public void appPrefs_gameVersionFallsBackToTheShippedOne() {
        // AppConfig is initialised before any AppPrefs call. With no new version stored, the game
        // version is the default "1.0.0".
        org.egret.java.MahjongAndroid.AppConfig.getInstance().init(app);
        assertEquals("1.0.0", AppPrefs.getGameVersionOrDefault(app));
        // An empty string is stored as given.
        AppPrefs.setGameVersionNew(app, "");
        assertEquals("", AppPrefs.getGameVersionNew(app));
        AppPrefs.setGameVersionNew(app, "2.0.0");
        // A null does not overwrite the stored value, so the version stays 2.0.0.
        AppPrefs.setGameVersionNew(app, null);
        assertEquals("2.0.0", AppPrefs.getGameVersionOrDefault(app));
        // Log settings with nothing stored read as open flag 1, size 1024 and count 5.
        assertEquals(1, AppPrefs.getLogOpen(app));
        assertEquals(1024, AppPrefs.getLogSize(app));
        assertEquals(5, AppPrefs.getLogNum(app));
    }

    @Test
    public void resourceUtil_findsByTypeAndName() {
        assertEquals(R.drawable.cbtn, ResourceUtil.getResourceId(app, "drawable", "cbtn"));
        // An unknown name gives 0, the id the resource lookup returns when nothing is found.
        assertEquals(0, ResourceUtil.getResourceId(app, "drawable", "none"));
    }

    @Test
    public void deviceId_isStableSha1Hex() {
        String id = DeviceIdUtil.getDeviceId(app);
        // The id is forty uppercase hex digits, the length of a SHA-1 digest, and a second call
        // gives the same value.
        assertTrue(id.matches("[0-9A-F]{40}"));
        assertEquals(id, DeviceIdUtil.getDeviceId(app));
    }

    @Test
    public void bitmapNetUtil_fetchesOrGivesNull() throws Exception {
        MockWebServer server = new MockWebServer();
        // A real PNG from the app resources gives the decoder valid image bytes.
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/cbtn.png").toPath());
        server.enqueue(new MockResponse().setBody(new Buffer().write(png)));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.start();
        try {
            Bitmap bitmap = BitmapNetUtil.fetchBitmap(server.url("/a.png").toString());
            assertNotNull(bitmap);
            // A 404 gives null instead of a bitmap.
            assertNull(BitmapNetUtil.fetchBitmap(server.url("/b.png").toString()));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void permissionHelper_grantedAtOnceElseAsksThenReportsDenied() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
            public void onPermissionsGranted() {
                results.add("granted");
            }

            public void onPermissionsDenied(String[] deniedPerms) {
                results.add("denied " + String.join(",", deniedPerms));
            }
        };
        // A permission already granted calls onPermissionsGranted at once, without a request.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        PermissionHelper.requestPermissions(activity, 1, new String[]{Manifest.permission.INTERNET}, callback);
        assertEquals("[granted]", results.toString());

        PermissionHelper.requestPermissions(activity, 2, new String[]{Manifest.permission.CAMERA}, callback);
        // CAMERA is not granted, so a request is made with the given code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A result for another request code (3) is ignored. Only the result for code 2 with
        // PERMISSION_DENIED (-1) reports the denied names.
        PermissionHelper.onRequestPermissionsResult(activity, 3, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        PermissionHelper.onRequestPermissionsResult(activity, 2, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("[granted, denied android.permission.CAMERA]", results.toString());
    }

    @Test
    public void adjustUtil_initOncePerTokenAndRevenueInInr() {
        // Adjust keeps config and events in static fields, so events are cleared first and config
        // is reset below.
        Adjust.events.clear();
        AdjustUtil.init(app, "token-a");
        Adjust.config = null;
        // Calling init again with the same token does not set config, and an empty token is
        // ignored too. A new token sets config with the production environment.
        AdjustUtil.init(app, "token-a");
        AdjustUtil.init(app, "");
        assertNull(Adjust.config);
        AdjustUtil.init(app, "token-b");
        assertEquals("token-b", Adjust.config.appToken);
        assertEquals("production", Adjust.config.environment);

        // Revenue is recorded in INR. An empty order id leaves orderId null, and a non-empty one
        // is set as given.
        AdjustUtil.trackRevenueEvent("ev1", 9.5f, "");
        AdjustUtil.trackRevenueEvent("ev2", 1f, "sku1");
        AdjustEvent first = Adjust.events.get(0);
        assertEquals("INR", first.currency);
        assertEquals(9.5, first.revenue, 0);
        assertNull(first.orderId);
        assertEquals("sku1", Adjust.events.get(1).orderId);
        assertEquals("", AdjustUtil.getTrackerName());
    }
}
