/*
 * Drives the update, version-update and web-view screens through a shared Host, which starts each
 * activity from an intent and hands it back, then checks the views, events and intents each screen
 * produces. The update screen picks its frame from the intent action and reacts to progress and
 * finish events posted on the default EventBus, so those tests post events and then read the
 * views. The version-update test also runs a GameServer so the download and install steps can
 * complete. The web-view tests pass a JSON string under the "data" extra and reach the views by
 * child position.
 */
package org.egret.java.MahjongAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.run.tpgame.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import gameserver.GameServer;
import gameserver.Host;

import org.egret.java.MahjongAndroid.events.ShowFalseProgressEvent;
import org.egret.java.MahjongAndroid.events.UpdateActivityFinishEvent;
import org.egret.java.MahjongAndroid.events.UpdateProgressEvent;
import org.egret.java.MahjongAndroid.util.Md5Util;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each screen opens with its resources and does what its job says.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own Host, and
     * tearDown destroys it after each one.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.destroy();
    }

    /**
     * Starts UpdateActivity with the given action. The Bundle goes under the "data" extra only
     * when it is non-null, so the progress and fail tests start it with no extra at all.
     */
    private UpdateActivity updateActivity(String action, Bundle data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class).setAction(action);
        if (data != null) {
            intent.putExtra("data", data);
        }
        return (UpdateActivity) host.startActivity(intent);
    }

    @Test
    public void updateTip_forceUpdateHidesNoAndClose() {
        Bundle data = new Bundle();
        data.putBoolean("force_update", true);
        data.putString("tip", "<b>new</b>");
        UpdateActivity activity = updateActivity("action_update_tip_frame", data);

        // With force_update set, the only way off this frame is the yes button: both the no button
        // and the close image are GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.update_tip_no_btn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_update_tip_close).getVisibility());
        // The yes button's rules are read back to show it moved to the middle: ALIGN_PARENT_RIGHT
        // is cleared to 0 and CENTER_HORIZONTAL is set to TRUE.
        int[] rules = ((RelativeLayout.LayoutParams) activity.findViewById(R.id.update_tip_yes_btn).getLayoutParams()).getRules();
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);
        // The tip is parsed as HTML, so "<b>new</b>" shows as the plain text "new".
        assertEquals("new", ((TextView) activity.findViewById(R.id.update_tip_update_content_tv)).getText().toString());
        // A forced update also ignores the back key, so the activity keeps running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void updateTip_noAndCloseFinish() {
        // An empty Bundle has no force_update key, so the frame behaves as optional and both
        // dismiss controls finish the screen.
        UpdateActivity activity = updateActivity("action_update_tip_frame", new Bundle());
        activity.findViewById(R.id.update_tip_no_btn).performClick();
        assertTrue(activity.isFinishing());
        // A fresh activity is started because the first one is already finishing after the no
        // click.
        activity = updateActivity("action_update_tip_frame", new Bundle());
        activity.findViewById(R.id.img_update_tip_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressAndFailFrames_openByAction() {
        UpdateActivity progress = updateActivity("action_download_progress_frame", null);
        assertEquals(View.VISIBLE, progress.findViewById(R.id.update_tip_progress_frame).getVisibility());
        assertEquals(View.GONE, progress.findViewById(R.id.update_tip_new_version_frame).getVisibility());
        // The event is posted with 2 MiB (2097152 bytes) as the first value and 1 MiB as the
        // second. The label shows them in megabytes with two decimals, second over first, giving
        // "1.00/2.00M".
        EventBus.getDefault().post(new UpdateProgressEvent(2 * 1024 * 1024, 1024 * 1024));
        assertEquals("1.00/2.00M", ((TextView) progress.findViewById(R.id.update_tip_progress_m_tv)).getText().toString());

        // The fail action shows the download-fail frame and keeps the progress frame hidden.
        UpdateActivity fail = updateActivity("action_download_fail_frame", null);
        assertEquals(View.VISIBLE, fail.findViewById(R.id.update_tip_download_fial_frame).getVisibility());
        assertEquals(View.GONE, fail.findViewById(R.id.update_tip_progress_frame).getVisibility());
    }

    @Test
    public void falseProgressThenFinish_closesTheScreen() {
        UpdateActivity activity = updateActivity("action_download_progress_frame", null);
        // The false-progress event swaps the tip text for a fixed message and hides the megabyte
        // label.
        EventBus.getDefault().post(new ShowFalseProgressEvent());
        assertEquals("更新即将完成，请稍后...", ((TextView) activity.findViewById(R.id.update_tip_progress_tip_tv)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.update_tip_progress_m_tv).getVisibility());

        EventBus.getDefault().post(new UpdateActivityFinishEvent());
        // After 1000 ms the screen is still open, and after 1600 ms in total it is finishing. The
        // finish event therefore closes it with a delay that lies between those two bounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void versionUpdate_resumesDownloadAndInstallsThroughFileProvider() throws Exception {
        // Serves files from stubs/server/files, and start(0) returns the base URL that the apk
        // path is appended to.
        GameServer server = new GameServer(new File("stubs/server/files"));
        String url = server.start(0) + "/app.apk";
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VersionUpdateActivity.class)
                    .putExtra("version", "1.0.0").putExtra("newVersion", "2.0.0").putExtra("downUrl", url);
            VersionUpdateActivity activity = (VersionUpdateActivity) host.startActivity(intent);
            // The download's partial file lives in the external cache dir under the MD5 of the
            // URL. Writing six bytes there first makes the download resume instead of starting
            // from zero.
            File partial = new File(activity.getExternalCacheDir(), Md5Util.md5(url) + ".apk");
            Files.write(partial.toPath(), "stand-".getBytes());

            // The activity opens a dialog with the version info, and its negative button is the
            // one that starts the download here.
            Dialog ask = ShadowDialog.getLatestDialog();
            assertEquals("软件更新", ((TextView) ask.findViewById(R.id.txt_title)).getText().toString());
            ((Button) ask.findViewById(R.id.btn_neg)).performClick();

            // Polls until the host records another intent, which is the install request checked
            // below, with 20000 as the wait limit.
            assertTrue(host.await(() -> !host.otherIntents.isEmpty(), 20000));
            // the first 6 bytes were there: the Range request brought only the rest
            assertEquals("stand-in apk\n", new String(Files.readAllBytes(partial.toPath())));
            Intent install = host.otherIntents.get(0);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The apk is handed over as a content URI under the app's file provider authority, not
            // as a file path.
            Uri uri = install.getData();
            assertEquals("content", uri.getScheme());
            assertEquals("com.run.tpgame.fileprovider", uri.getAuthority());
        } finally {
            server.stop();
        }
    }

    @Test
    public void webView_sizedPageWithRefererAndCloseButton() {
        // The JSON gives the URL and a 300 by 200 size.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("data", "{\"webUrl\":\"http://127.0.0.1/page\",\"webWidth\":300,\"webHeight\":200}");
        WebViewActivity activity = (WebViewActivity) host.startActivity(intent);
        // The screen's content view is a ViewGroup whose child 0 is the WebView and child 1 the
        // close ImageButton.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) layout.getChildAt(0);

        assertEquals(300, webView.getLayoutParams().width);
        assertEquals(200, webView.getLayoutParams().height);
        assertEquals("http://127.0.0.1/page", shadowOf(webView).getLastLoadedUrl());
        // The page is loaded with a Referer header equal to its own URL.
        assertEquals("http://127.0.0.1/page", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));

        // A weixin: scheme URL is taken over by the client and opened as a new activity with that
        // URI as its data. An https URL returns false and loads in the WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://pay"));
        Intent other = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("weixin://pay"), other.getData());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://a.b/"));

        ImageButton close = (ImageButton) layout.getChildAt(1);
        // The close button has an image set and finishes the activity when clicked.
        assertNotNull(close.getDrawable());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webView_withoutSizeFillsTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("data", "{\"webUrl\":\"http://127.0.0.1/page\"}");
        WebViewActivity activity = (WebViewActivity) host.startActivity(intent);
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // With no webWidth given, the width falls back to the display width in pixels.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, webView.getLayoutParams().width);
    }

    @Test
    public void webView_dataThatIsNotJsonLoadsNothingAndCloses() {
        // Data that fails to parse as JSON still builds the layout. Nothing is loaded, yet the
        // close button at child 1 works.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("data", "not json");
        WebViewActivity activity = (WebViewActivity) host.startActivity(intent);
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        assertNull(shadowOf((WebView) layout.getChildAt(0)).getLastLoadedUrl());
        layout.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
    }
}
