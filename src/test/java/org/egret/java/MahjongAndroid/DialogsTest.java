/*
 * Robolectric checks of the app's dialogs and progress bar. Alert dialogs are checked for the
 * defaults they show when nothing or empty strings are set, and for dismissing on a button click.
 * The loading dialog is checked for ignoring cancel and back, and for its estimated progress
 * stopping at 96. The bar is checked for where it trims its image and for the range it accepts.
 * The version-update dialog is checked for its percent and total texts. The trimmed helper draws a
 * view onto a recording canvas and turns progress into the pixel edge at which the image is cut.
 */
package org.egret.java.MahjongAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.run.tpgame.R;

import java.util.concurrent.atomic.AtomicBoolean;

import org.egret.java.MahjongAndroid.ui.AlertDialogBuilder;
import org.egret.java.MahjongAndroid.ui.LoadingDialog;
import org.egret.java.MahjongAndroid.ui.LoadingProgressBar;
import org.egret.java.MahjongAndroid.ui.VersionUpdateDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit builds a new test instance per test, so each test gets a fresh, resumed activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Draws the bar and gives where its progress image is trimmed, or null if it drew a recycled bitmap. */
    private static Rect trimmed(View bar) {
        // One-element arrays, because the anonymous canvas below can only capture effectively
        // final locals but still has to write results back.
        Rect[] trim = new Rect[1];
        boolean[] recycled = new boolean[1];
        // Both drawBitmap overloads are overridden so a recycled bitmap is caught whichever one
        // the bar uses. Only the src/dst form reports a trim rectangle, and the last such call
        // wins.
        bar.draw(new Canvas(Bitmap.createBitmap(600, 60, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                recycled[0] |= bitmap.isRecycled();
            }

            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                recycled[0] |= bitmap.isRecycled();
                trim[0] = dst;
            }
        });
        return recycled[0] ? null : trim[0];
    }

    @Test
    public void alertDialog_withNothingSetShowsDefaultTitleAndButton() {
        // Nothing is set, so every text shown is the builder's default. With no negative button,
        // that button and the divider line between the buttons stay gone.
        new AlertDialogBuilder(activity).show();
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertEquals("提示", text(dialog, R.id.txt_title));
        assertEquals("确定", text(dialog, R.id.btn_pos));
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_neg).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.img_line).getVisibility());
        dialog.findViewById(R.id.btn_pos).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void alertDialog_twoButtonsDismissThenCallBack() {
        AtomicBoolean clicked = new AtomicBoolean();
        // Empty strings are handled differently per field. The title keeps "", while the message
        // and the negative button fall back to default texts. A null positive listener is allowed.
        new AlertDialogBuilder(activity).setTitle("").setMessage("").setPositiveButton("", null)
                .setNegativeButton("", v -> clicked.set(true)).show();
        Dialog dialog = ShadowDialog.getLatestDialog();

        assertEquals("", text(dialog, R.id.txt_title));
        assertEquals("内容", text(dialog, R.id.txt_msg));
        assertEquals("取消", text(dialog, R.id.btn_neg));
        // The divider line appears once a negative button is set.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.img_line).getVisibility());
        dialog.findViewById(R.id.btn_neg).performClick();
        assertTrue(clicked.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialog_cannotBeCancelledAndFinishes() {
        LoadingDialog dialog = new LoadingDialog(activity, 12000);
        dialog.show();
        // cancel is ignored, so the dialog stays up until the code dismisses it.
        dialog.cancel();
        assertTrue(dialog.isShowing());
        dialog.onFinish();
        // Idling 13 seconds runs past the 12000 given to the constructor, so pending timed work
        // has run before dismiss.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(13));
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialog_backKeepsItShowingAndDrawable() {
        LoadingDialog dialog = new LoadingDialog(activity, 12000);
        dialog.show();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Back is ignored just like cancel.
        dialog.onBackPressed();
        dialog.onFinish();

        assertTrue(dialog.isShowing());
        // the bar is narrower than its image, so the image fills it and 100% trims nothing
        View bar = dialog.findViewById(R.id.loading_progress_bar);
        // trimmed returns null for a recycled bitmap, so reading .left here also shows that the
        // bar still draws after onFinish.
        assertEquals(bar.getWidth(), trimmed(bar).left);
    }

    @Test
    public void loadingDialog_estimatedProgressHoldsAt96() {
        // 80 ticks of 2 each would pass 100
        LoadingDialog dialog = new LoadingDialog(activity, 40000);
        dialog.show();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(41));
        View bar = dialog.findViewById(R.id.loading_progress_bar);
        // Integer division applies. With a 300 px bar, 300 / 100 = 3 px a percent and 96 × 3 =
        // 288, so the cut sits at 96 percent even after the full 40 seconds.
        assertEquals(96 * (bar.getWidth() / 100), trimmed(bar).left);
    }

    @Test
    public void progressBar_trimsTheCentredImageAtTheProgress() {
        LoadingProgressBar bar = new LoadingProgressBar(activity);
        bar.layout(0, 0, 400, 40);
        // Traced: left = 50 + 50 × 3 = 200, right = 50 + 300 = 350. The bottom of 24 rather than
        // the 40 px layout height means the image keeps its own height.
        bar.setProgress(50);
        // the 300 px bar sits 50 px in, 3 px a percent
        assertEquals(new Rect(200, 0, 350, 24), trimmed(bar));
    }

    @Test
    public void progressBar_rejectsOutOfRange() {
        LoadingProgressBar bar = new LoadingProgressBar(activity);
        // 100 is accepted, so the upper bound is inclusive. fail() is reached only if 101 does not
        // throw.
        bar.setProgress(100);
        try {
            bar.setProgress(101);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void versionUpdateDialog_showsTruncatedPercentAndTotal() {
        VersionUpdateDialog dialog = new VersionUpdateDialog(activity);
        dialog.setContent("下载中");
        // An empty string leaves the earlier content in place.
        dialog.setContent("");
        // 3.5 of 10 gives 35 as a whole percent. Both amounts are shown with two decimals before
        // the unit.
        dialog.updateProgress(3.5f, 10f, "M");

        assertEquals("下载中", text(dialog, R.id.tv_content));
        assertEquals("35%", text(dialog, R.id.tv_download_percent));
        assertEquals("3.50/10.00M", text(dialog, R.id.tv_download_all));
    }
}
