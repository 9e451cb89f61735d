package org.egret.java.MahjongAndroid.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;

import org.egret.java.MahjongAndroid.AppConfig;

public class FullScreenDialog
  extends Dialog
{
  /**
   * The theme resource is passed through unchanged.
   */
  public FullScreenDialog(Context paramContext, int paramInt)
  {
    super(paramContext, paramInt);
  }
  
  // Does nothing, so the dialog cannot be cancelled
  @Override
  public void cancel() {}
  
  /**
   * Hook for subclasses; does nothing here.
   */
  public void onFinish() {}
  
  @Override
  public void show()
  {
    if (AppConfig.getInstance().isFullScreen())
    {
      int i;
      // The flag value depends on the API level; both are applied before super.show() so the
      // window opens in that mode.
      if (Build.VERSION.SDK_INT >= 19) {
        i = 5894;
      } else {
        i = 1799;
      }
      getWindow().getDecorView().setSystemUiVisibility(i);
    }
    super.show();
  }
}
