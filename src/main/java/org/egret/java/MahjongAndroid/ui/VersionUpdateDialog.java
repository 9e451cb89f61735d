/*
 * A title-less dialog that shows update text and download progress. setContent replaces the text
 * only when it is non-empty. updateProgress turns a downloaded amount and a total into a whole
 * percent for the bar and a label, plus a formatted amount/total line ending in the caller's unit.
 */
package org.egret.java.MahjongAndroid.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;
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
  
  public VersionUpdateDialog(Context context)
  {
    super(context);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_version_update, null));
    initViews();
  }
  
  private void initViews()
  {
    // The pattern always prints two decimals and no forced leading digit, so 0.5 formats as .50
    // and 2.5 as 2.50.
    this.decimalFormat = new DecimalFormat(".00");
    this.progressBar = findViewById(R.id.pb_download);
    this.contentText = findViewById(R.id.tv_content);
    this.percentText = findViewById(R.id.tv_download_percent);
    this.totalText = findViewById(R.id.tv_download_all);
    this.progressBar.setMax(100);
  }
  
  public void setContent(String content)
  {
    if (!TextUtils.isEmpty(content)) {
      this.contentText.setText(content);
    }
  }
  
  public void updateProgress(float progress, float total, String unit)
  {
    // The cast truncates. For example, 2.5 of 10 gives 25, and 9.99 of 10 gives 99.9, which
    // becomes 99.
    int percent = (int)(progress / total * 100.0F);
    try
    {
      // Any exception while updating the views is logged and otherwise ignored.
      this.progressBar.setProgress(percent);
      this.percentText.setText(percent + "%");
      this.totalText.setText(this.decimalFormat.format(progress) + "/" + this.decimalFormat.format(total) + unit);
    }
    catch (Exception e)
    {
      Log.e("VersionUpdateDialog", "", e);
    }
  }
}
