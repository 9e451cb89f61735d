package org.egret.java.MahjongAndroid.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.run.tpgame.R;

import java.text.DecimalFormat;

public class VersionUpdateDialog
  extends Dialog
{
  private TextView contentText;
  private ProgressBar progressBar;
  private TextView percentText;
  private TextView totalText;
  private DecimalFormat decimalFormat;
  
  public VersionUpdateDialog(Context paramContext)
  {
    super(paramContext);
    requestWindowFeature(1);
    setContentView(LayoutInflater.from(paramContext).inflate(R.layout.dialog_version_update, null));
    initViews();
  }
  
  private void initViews()
  {
    // Always two decimals and no leading zero below 1: 3.5 gives "3.50", 0.5 gives ".50".
    this.decimalFormat = new DecimalFormat(".00");
    this.progressBar = ((ProgressBar)findViewById(R.id.pb_download));
    this.contentText = ((TextView)findViewById(R.id.tv_content));
    this.percentText = ((TextView)findViewById(R.id.tv_download_percent));
    this.totalText = ((TextView)findViewById(R.id.tv_download_all));
    this.progressBar.setMax(100);
  }
  
  public void setContent(String paramString)
  {
    // Null or empty text keeps whatever the layout already shows.
    if (!TextUtils.isEmpty(paramString)) {
      this.contentText.setText(paramString);
    }
  }
  
  public void updateProgress(float paramFloat1, float paramFloat2, String paramString)
  {
    // Truncated, not rounded: 3.5 of 10 gives 35. A zero total makes the float division NaN or
    // infinite before the cast.
    int i = (int)(paramFloat1 / paramFloat2 * 100.0F);
    try
    {
      this.progressBar.setProgress(i);
      this.percentText.setText(i + "%");
      // The third argument is appended as is after the total, e.g. as a unit suffix.
      this.totalText.setText(this.decimalFormat.format(paramFloat1) + "/" + this.decimalFormat.format(paramFloat2) + paramString);
    }
    catch (Exception localException)
    {
      Log.e("VersionUpdateDialog", "", localException);
    }
  }
}
