/*
 * A Dialog that ignores cancel requests. When the app config asks for full screen, it sets system
 * UI visibility flags on its window before showing. onFinish is an empty hook for subclasses.
 */
package org.egret.java.MahjongAndroid.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;

import org.egret.java.MahjongAndroid.AppConfig;

public class FullScreenDialog
  extends Dialog
{
  public FullScreenDialog(Context context, int themeResId)
  {
    super(context, themeResId);
  }
  
  // Does nothing, so the dialog cannot be cancelled
  @Override
  public void cancel() {}
  
  public void onFinish() {}
  
  @Override
  public void show()
  {
    if (AppConfig.getInstance().isFullScreen())
    {
      int flags;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        flags = 5894;
      } else {
        flags = 1799;
      }
      // The flags go on the decor view before super.show(), so the window appears with them
      // already applied.
      getWindow().getDecorView().setSystemUiVisibility(flags);
    }
    super.show();
  }
}
