/*
 * Shows a full-screen, non-cancellable loading screen whose progress bar fakes progress over a
 * given timeout. The constructor sizes the window to the screen. It then schedules a main-thread
 * tick every 500 ms that raises the bar by a small random step, capped at 96, until the tick count
 * derived from the timeout runs out. onFinish stops the ticks and jumps the bar to 100. cancel
 * also frees the bar's bitmaps and drops the handler.
 */
package org.egret.java.MahjongAndroid.ui;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.run.tpgame.R;

import java.lang.reflect.Method;
import java.util.Random;

import org.egret.java.MahjongAndroid.AppConfig;

public class LoadingDialog
  extends FullScreenDialog
{
  private int screenWidth;
  private int screenHeight;
  private LoadingProgressBar progressBar;
  private Handler handler;
  private int intervalMs = 500;
  private int totalTicks = 0;
  private int tick = 0;
  private int fakeProgress = 0;
  /**
   * Bound passed to nextInt for the random part of each step, fixed once in the constructor from
   * the tick count.
   */
  private int increment;
  
  public LoadingDialog(Context context, long timeoutMs)
  {
    super(context, R.style.style_dialog_full);
    // Back would call cancel(), which frees the bitmaps of a dialog that stays on screen.
    setCancelable(false);
    setContentView(LayoutInflater.from(context).inflate(R.layout.activity_loading_default, null));
    initScreenSize(context);
    progressBar = findViewById(R.id.loading_progress_bar);

    // A 12000 ms timeout / 500 gives 24 ticks, and 100 / 24 gives an increment of 4.
    totalTicks = (int)(timeoutMs / intervalMs);
    increment = (100 / this.totalTicks);

    handler = new Handler(Looper.getMainLooper());
    // Advance the progress bar by a random step each tick, then hold at 96%
    handler.postDelayed(new Runnable()
    {
      public void run()
      {
        // When the ticks run out, this run sets 96 and posts nothing further, so the bar waits
        // there until onFinish.
        if (tick >= totalTicks)
        {
          progressBar.setProgress(96);
        }
        else
        {
          // Each tick adds 2 to 5, since nextInt(4) returns 0 to 3, and stops at 96.
          fakeProgress = Math.min(96, fakeProgress + (new Random().nextInt(increment) + 2));
          progressBar.setProgress(fakeProgress);
          
          // Reposting this same Runnable keeps a single chain of ticks. removeCallbacksAndMessages
          // in onFinish or cancel breaks the chain.
          handler.postDelayed(this, intervalMs);
        }
        tick += 1;
      }
    }, intervalMs);
  }
  
  private void initScreenSize(Context context)
  {
    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    // From API 18 up, the Display methods are called directly. On older levels they are looked up
    // by reflection, and if that fails the metrics stay at their defaults.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
    {
      // Full-screen mode takes the real display size, which includes the system bar areas.
      // Otherwise it takes the usable size.
      if (AppConfig.getInstance().isFullScreen()) {
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
      } else {
        windowManager.getDefaultDisplay().getMetrics(metrics);
      }
    }
    else {
      try
      {
        Display display = windowManager.getDefaultDisplay();
        Class<?> clazz = Class.forName("android.view.Display");
        Method method;
        if (AppConfig.getInstance().isFullScreen()) {
          method = clazz.getMethod("getRealMetrics", DisplayMetrics.class);
        } else {
          method = clazz.getMethod("getMetrics", DisplayMetrics.class);
        }
        method.invoke(display, metrics);
      }
      catch (Exception e)
      {
        Log.e("LoadingDefaultDialog", "", e);
      }
    }
    this.screenWidth = metrics.widthPixels;
    this.screenHeight = metrics.heightPixels;

    // The window is then sized to the measured width and height, so the dialog covers that whole
    // area.
    WindowManager.LayoutParams params = getWindow().getAttributes();
    
    params.width = this.screenWidth;
    params.height = this.screenHeight;
    
    getWindow().setAttributes(params);
  }
  
  @Override
  public void onFinish()
  {
    super.onFinish();
    try
    {
      // Pending ticks are cleared first so that a later tick cannot pull the bar back below 100.
      handler.removeCallbacksAndMessages(null);
      progressBar.setProgress(100);
    }
    catch (Exception e)
    {
      Log.e("LoadingDefaultDialog", "", e);
    }
  }
  
  @Override
  public void cancel()
  {
    // FullScreenDialog.cancel() does nothing, so this call neither dismisses the dialog nor sends
    // a cancel event. It only releases the bitmaps and the handler.
    super.cancel();
    try
    {
      progressBar.recycleBitmaps();
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
    catch (Exception e)
    {
      Log.e("LoadingDefaultDialog", "", e);
    }
  }
}
