/*
 * Full-screen activity that shows one of three frames: the update prompt, the download progress or
 * the download failure, chosen in onCreate from the intent action. The prompt's confirm button and
 * the failure frame's retry button start UpdateService with a stored action and the extra
 * isShowUpdateActity set to true, and switch to the progress frame. From then on, EventBus events
 * delivered on the main thread drive the screen: byte progress, a simulated progress run, a finish
 * signal and a retry signal. The handler and the EventBus registration, both set up in onCreate,
 * are released in onDestroy.
 */
package org.egret.java.MahjongAndroid;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.run.tpgame.R;

import java.text.DecimalFormat;
import java.util.Random;

import org.egret.java.MahjongAndroid.events.ShowFalseProgressEvent;
import org.egret.java.MahjongAndroid.events.UpdateActivityFinishEvent;
import org.egret.java.MahjongAndroid.events.UpdateProgressEvent;
import org.egret.java.MahjongAndroid.events.UpdateRetryEvent;
import org.egret.java.MahjongAndroid.util.AppUtil;
import org.egret.java.MahjongAndroid.ui.LoadingProgressBar;
import org.egret.java.MahjongAndroid.ui.percent.PercentRelativeLayout;
import org.egret.java.MahjongAndroid.update.UpdateService;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Service action taken from the prompt bundle. When it is empty, the confirm button falls back
     * to UpdateService.ACTION_DOWNLOAD_RES.
     */
    private String action;
    private Button exitButton;
    private PercentRelativeLayout updateFrame;
    private ImageView closeImage;
    private TextView oldVersionText;
    private TextView newVersionText;
    private TextView updateContentText;
    private Button yesButton;
    private Button noButton;
    /**
     * Set from the bundle's force_update flag. When true, the prompt cannot be dismissed and back
     * presses are ignored.
     */
    private boolean forceUpdate;
    private TextView progressTipText;
    private LoadingProgressBar progressBar;
    private FrameLayout failFrame;
    private FrameLayout progressFrame;
    private String codeUrl;
    /**
     * Action carried by the last UpdateRetryEvent, reused when the retry button starts the service
     * again.
     */
    private String retryAction;
    private TextView progressMText;
    private Random random;
    /**
     * Created in onCreate on the main thread, so every runnable posted to it (simulated progress,
     * delayed finish) runs on the UI thread.
     */
    private Handler handler;
    /**
     * Percentage used by the simulated progress loop. It is reset to 0 in onCreate and forced to
     * 100 by the finish event.
     */
    private int progressValue;
    private DecimalFormat decimalFormat;
    private TextView failResultText;
    private Button retryButton;

    /**
     * Converts byte counts to megabytes (dividing by 1024 twice) and shows a truncated percentage
     * plus a two-decimal size label. Example: progress 5242880 and max 20971520 give 5.00 and
     * 20.00, so the bar is set to 25 and the label reads 5.00/20.00M. With both at 0, 0/0 is NaN
     * and the int cast yields 0.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void handleEvent(UpdateProgressEvent event) {
        try {
            Log.e("UpdateActivity", "handleEvent event --> " + event);
            float currentProgress = event.progress / 1024.0f / 1024.0f;
            float max = event.max / 1024.0f / 1024.0f;
            this.progressBar.setProgress((int) (currentProgress / max * 100.0f));
            this.progressTipText.setText("正在更新中，大人请稍等...");
            this.progressMText.setText(this.decimalFormat.format(currentProgress) + "/" + this.decimalFormat.format(max) + "M");
            // Each hidden view is revealed, so a progress event brings back the size label that
            // the simulated progress hides. The prompt and failure frames are left as they are.
            if (this.progressTipText.getVisibility() == View.GONE) {
                this.progressTipText.setVisibility(View.VISIBLE);
            }
            if (this.progressMText.getVisibility() == View.GONE) {
                this.progressMText.setVisibility(View.VISIBLE);
            }
            if (this.progressBar.getVisibility() == View.GONE) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
            if (this.progressFrame.getVisibility() == View.GONE) {
                this.progressFrame.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e("UpdateActivity", "", e);
        }
    }

    /**
     * Hides the status and navigation bars. The two flag sets differ only in the last flag: sticky
     * immersive mode from KitKat on, low-profile before it. Called from onCreate and onResume so
     * the bars are hidden again when the activity returns to the foreground.
     */
    protected void hideSystemUi() {
        try {
            int newUiOptions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            } else {
                newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LOW_PROFILE;
            }
            getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
        } catch (Exception e) {
            Log.e("UpdateActivity", "", e);
        }
    }

    /**
     * Back closes the screen only while no download is shown and the update is not forced.
     * Otherwise the press is consumed.
     */
    public void onBackPressed() {
        if (this.progressFrame.getVisibility() != View.VISIBLE && !this.forceUpdate) {
            super.onBackPressed();
        }
    }

    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.img_update_tip_close:
                finish();
                break;
            case R.id.update_tip_download_exit_btn:
                // Ends the whole process, not just this activity.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case R.id.update_tip_download_retry_btn:
                // Retry goes back to the progress frame with an empty size label and restarts the
                // service with the action from the last UpdateRetryEvent.
                this.failFrame.setVisibility(View.GONE);
                this.progressFrame.setVisibility(View.VISIBLE);
                this.progressTipText.setText("更新游戏代码中...");
                this.progressMText.setText("");
                intent = new Intent(this, UpdateService.class);
                intent.setAction(this.retryAction);
                intent.putExtra("isShowUpdateActity", true);
                startService(intent);
                break;
            case R.id.update_tip_no_btn:
                finish();
                break;
            case R.id.update_tip_yes_btn:
                this.updateFrame.setVisibility(View.GONE);
                this.progressFrame.setBackgroundResource(R.drawable.ic_loading);
                this.progressFrame.setVisibility(View.VISIBLE);
                this.progressMText.setText("");
                this.progressTipText.setText("更新游戏代码中...");
                intent = new Intent(this, UpdateService.class);
                // A prompt bundle without an action (stored as empty) defaults to downloading
                // resources.
                if (TextUtils.isEmpty(this.action)) {
                    intent.setAction(UpdateService.ACTION_DOWNLOAD_RES);
                } else {
                    intent.setAction(this.action);
                }
                intent.putExtra("isShowUpdateActity", true);
                startService(intent);
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        setContentView(R.layout.activity_update_tip);
        EventBus.getDefault().register(this);
        this.handler = new Handler();
        this.decimalFormat = new DecimalFormat("0.00");
        this.progressValue = 0;
        this.random = new Random(System.currentTimeMillis());
        this.updateFrame = (PercentRelativeLayout) findViewById(R.id.update_tip_new_version_frame);
        this.closeImage = (ImageView) findViewById(R.id.img_update_tip_close);
        this.closeImage.setOnClickListener(this);
        this.oldVersionText = (TextView) findViewById(R.id.update_tip_old_version_tv);
        this.newVersionText = (TextView) findViewById(R.id.update_tip_new_version_tv);
        this.updateContentText = (TextView) findViewById(R.id.update_tip_update_content_tv);
        this.updateContentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.noButton = (Button) findViewById(R.id.update_tip_no_btn);
        this.noButton.setOnClickListener(this);
        this.yesButton = (Button) findViewById(R.id.update_tip_yes_btn);
        this.yesButton.setOnClickListener(this);
        this.failFrame = (FrameLayout) findViewById(R.id.update_tip_download_fial_frame);
        this.failResultText = (TextView) findViewById(R.id.update_tip_download_fial_result_tv);
        this.retryButton = (Button) findViewById(R.id.update_tip_download_retry_btn);
        this.retryButton.setOnClickListener(this);
        this.exitButton = (Button) findViewById(R.id.update_tip_download_exit_btn);
        this.exitButton.setOnClickListener(this);
        this.progressFrame = (FrameLayout) findViewById(R.id.update_tip_progress_frame);
        this.progressBar = (LoadingProgressBar) findViewById(R.id.update_tip_progress_bar);
        this.progressTipText = (TextView) findViewById(R.id.update_tip_progress_tip_tv);
        this.progressMText = (TextView) findViewById(R.id.update_tip_progress_m_tv);
        Intent intent = getIntent();
        String action = intent.getAction();
        // The data bundle is read without a null check, so the prompt action depends on the caller
        // supplying it.
        Bundle bundle = intent.getBundleExtra("data");
        if ("action_update_tip_frame".equals(action)) {
            this.updateFrame.setVisibility(View.VISIBLE);
            this.progressFrame.setVisibility(View.GONE);
            this.failFrame.setVisibility(View.GONE);
            this.forceUpdate = bundle.getBoolean("force_update", false);
            // A forced update hides the decline button and the close icon, and moves the confirm
            // button from the right edge to the center.
            if (this.forceUpdate) {
                this.noButton.setVisibility(View.GONE);
                // The cast and assignment compile because PercentRelativeLayout.LayoutParams is a
                // RelativeLayout.LayoutParams.
                RelativeLayout.LayoutParams params = (PercentRelativeLayout.LayoutParams) this.yesButton.getLayoutParams();
                try {
                    // removeRule (added in API 17) is called through reflection. If the call
                    // fails, the failure is only logged, the right alignment stays, and
                    // CENTER_HORIZONTAL is still added below.
                    params.getClass().getMethod("removeRule", int.class).invoke(params, RelativeLayout.ALIGN_PARENT_RIGHT);
                } catch (Exception e) {
                    Log.e("UpdateActivity", "");
                }
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                this.yesButton.setLayoutParams(params);
                this.closeImage.setVisibility(View.GONE);
            }
            this.action = bundle.getString("action", "");
            this.codeUrl = bundle.getString("code_url", "");
            String oldVersion = bundle.getString("old_version");
            // Both version lines put the installed app's version name before the value from the
            // bundle. A missing key makes the text read null.
            this.oldVersionText.setText("当前版本号:" + AppUtil.getVersionName(this) + " " + oldVersion);
            String newVersion = bundle.getString("new_version");
            this.newVersionText.setText("最新版本号:" + AppUtil.getVersionName(this) + " " + newVersion);
            String tip = bundle.getString("tip", "");
            // The tip is rendered as HTML, and if that throws, a fixed message is shown instead.
            // Both paths return, so the checks for the other actions below are skipped.
            try {
                this.updateContentText.setText(Html.fromHtml(tip));
                return;
            } catch (Exception e2) {
                this.updateContentText.setText("游戏需要更新到最新版本");
                return;
            }
        }
        // Any other action leaves the frames with the visibility set by the layout.
        if ("action_download_progress_frame".equals(action)) {
            this.updateFrame.setVisibility(View.GONE);
            this.progressFrame.setVisibility(View.VISIBLE);
            this.failFrame.setVisibility(View.GONE);
        } else if ("action_download_fail_frame".equals(action)) {
            this.updateFrame.setVisibility(View.GONE);
            this.progressFrame.setVisibility(View.GONE);
            this.failFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unregistering stops event delivery, and clearing the handler cancels pending
     * simulated-progress and finish runnables, so none of them runs against a destroyed activity.
     */
    protected void onDestroy() {
        try {
            EventBus.getDefault().unregister(this);
            this.handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            Log.e("UpdateActivity", "", e);
        }
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        hideSystemUi();
    }

    /**
     * Switches to the progress frame without a size label and starts a simulated bar. Each run
     * shows progressValue, adds a random step from 0 to 19, and reposts itself after 500 ms while
     * the value is below 90. Because the bar is set before the step is added, it never shows more
     * than 89. Example: 0, 12, 27, 45, 63, 80 are shown; a step of 15 then gives 95, the loop
     * stops, and 80 stays on screen.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void handleEvent(ShowFalseProgressEvent event) {
        Log.e("UpdateActivity", "handleEvent event --> " + event);
        this.progressFrame.setVisibility(View.VISIBLE);
        this.progressFrame.setBackgroundResource(R.drawable.ic_loading);
        this.progressTipText.setText("更新即将完成，请稍后...");
        this.progressMText.setVisibility(View.GONE);
        if (this.failFrame.getVisibility() == View.VISIBLE) {
            this.failFrame.setVisibility(View.GONE);
        }
        if (this.updateFrame.getVisibility() == View.VISIBLE) {
            this.updateFrame.setVisibility(View.GONE);
        }
        if (this.progressFrame.getVisibility() == View.GONE) {
            this.progressFrame.setVisibility(View.VISIBLE);
        }
        if (this.progressTipText.getVisibility() == View.GONE) {
            this.progressTipText.setVisibility(View.VISIBLE);
        }
        try {
            this.handler.post(new Runnable() {
                public void run() {
                    UpdateActivity.this.progressBar.setProgress(UpdateActivity.this.progressValue);
                    UpdateActivity.this.progressValue = UpdateActivity.this.progressValue + UpdateActivity.this.random.nextInt(20);
                    if (UpdateActivity.this.progressValue < 90) {
                        UpdateActivity.this.handler.postDelayed(this, 500);
                    }
                }
            });
        } catch (Exception e2) {
            Log.e("UpdateActivity", "", e2);
        }
    }

    /**
     * After 1000 ms this clears every pending callback, which ends the simulated loop, and jumps
     * the bar to 100. It then posts finish() 500 ms later, so the activity closes about 1.5 s
     * after the event. The finish post comes after the clear, so it is not removed.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void handleEvent(UpdateActivityFinishEvent event) {
        Log.e("UpdateActivity", "收到消息：UpdateActivityFinishEvent");
        try {
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    UpdateActivity.this.handler.removeCallbacksAndMessages(null);
                    Log.e("UpdateActivity", "false进度，需要走到100%后结束UpdateActivity");
                    UpdateActivity.this.progressValue = 100;
                    UpdateActivity.this.progressBar.setProgress(100);
                    UpdateActivity.this.progressTipText.setText("更新即将完成，请稍后...");
                    UpdateActivity.this.progressMText.setVisibility(View.GONE);
                    UpdateActivity.this.handler.postDelayed(new Runnable() {
                        public void run() {
                            UpdateActivity.this.finish();
                        }
                    }, 500);
                }
            }, 1000);
        } catch (Exception e) {
            Log.e("UpdateActivity", "", e);
        }
    }

    /**
     * Shows only the failure frame and keeps the event's action for the retry button.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void handleEvent(UpdateRetryEvent event) {
        try {
            Log.e("UpdateActivity", "收到消息：" + event.toString() + "  更改标志 ***");
            this.progressFrame.setVisibility(View.GONE);
            this.updateFrame.setVisibility(View.GONE);
            this.failFrame.setBackgroundResource(R.drawable.ic_loading);
            this.failFrame.setVisibility(View.VISIBLE);
            this.retryAction = event.action;
        } catch (Exception e) {
            Log.e("UpdateActivity", "", e);
        }
    }
}
