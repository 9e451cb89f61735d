/*
 * Wraps a Dialog built from an inflated alert layout in a fluent builder. The constructor inflates
 * the view with every part hidden and sizes the card. The setters fill in text and listeners and
 * record which parts were supplied. show() then reveals just those parts before displaying. Parts
 * left out get defaults: a built-in title when neither title nor message was set, and a single
 * dismiss-only confirm button when no button was set. Setters belong before show(), because
 * visibility is decided only there.
 */
package org.egret.java.MahjongAndroid.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.run.tpgame.R;

public class AlertDialogBuilder
{
  private Context context;
  private Dialog dialog;
  private Display display;
  /**
   * These four flags record which setters were called. updateButtons reads them to choose what to
   * make visible and which button backgrounds to use.
   */
  private boolean hasTitle;
  private boolean hasMessage;
  private boolean hasPositive;
  private boolean hasNegative;
  private LinearLayout container;
  private TextView titleView;
  private TextView messageView;
  private Button negativeButton;
  private Button positiveButton;
  private ImageView dividerView;
  
  public AlertDialogBuilder(Context context)
  {
    this.hasTitle = false;
    this.hasMessage = false;
    this.hasPositive = false;
    this.hasNegative = false;
    
    this.context = context;
    // The default display supplies the screen size that initView uses to size the dialog card.
    this.display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    
    initView();
  }
  
  private AlertDialogBuilder initView()
  {
    View view = LayoutInflater.from(this.context).inflate(R.layout.view_alertdialog, null);
    
    this.container = view.findViewById(R.id.container);
    
    this.titleView = view.findViewById(R.id.txt_title);
    this.titleView.setVisibility(View.GONE);
    this.messageView = view.findViewById(R.id.txt_msg);
    this.messageView.setVisibility(View.GONE);
    this.negativeButton = view.findViewById(R.id.btn_neg);
    this.negativeButton.setVisibility(View.GONE);
    this.positiveButton = view.findViewById(R.id.btn_pos);
    this.positiveButton.setVisibility(View.GONE);
    this.dividerView = view.findViewById(R.id.img_line);
    this.dividerView.setVisibility(View.GONE);
    
    this.dialog = new Dialog(this.context, R.style.AlertDialogStyle);
    
    this.dialog.setContentView(view);
    
    // Uses the shorter screen side so the card fits in either orientation. For example, a
    // 1080x1920 screen gives a width of 0.85 * 1080 = 918 pixels.
    int shortSide = Math.min(this.display.getWidth(), this.display.getHeight());
    this.container.setLayoutParams(new FrameLayout.LayoutParams((int)(shortSide * 0.85D), FrameLayout.LayoutParams.WRAP_CONTENT));
    
    return this;
  }
  
  private void updateButtons()
  {
    // With neither a title nor a message set, a default title is shown so the dialog is not blank.
    if ((!this.hasTitle) && (!this.hasMessage))
    {
      this.titleView.setText("提示");
      this.titleView.setVisibility(View.VISIBLE);
    }
    if (this.hasTitle) {
      this.titleView.setVisibility(View.VISIBLE);
    }
    if (this.hasMessage) {
      this.messageView.setVisibility(View.VISIBLE);
    }
    // With no button set, the positive button becomes a lone confirm button whose listener only
    // dismisses the dialog.
    if ((!this.hasPositive) && (!this.hasNegative))
    {
      this.positiveButton.setText("确定");
      this.positiveButton.setVisibility(View.VISIBLE);
      this.positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
      this.positiveButton.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View v)
        {
          AlertDialogBuilder.this.dialog.dismiss();
        }
      });
    }
    // The remaining branches pick backgrounds by how many buttons exist. Two buttons get the left
    // and right backgrounds plus the divider. A single button gets the single background.
    if ((this.hasPositive) && (this.hasNegative))
    {
      this.positiveButton.setVisibility(View.VISIBLE);
      this.positiveButton.setBackgroundResource(R.drawable.alertdialog_right_selector);
      this.negativeButton.setVisibility(View.VISIBLE);
      this.negativeButton.setBackgroundResource(R.drawable.alertdialog_left_selector);
      this.dividerView.setVisibility(View.VISIBLE);
    }
    if ((this.hasPositive) && (!this.hasNegative))
    {
      this.positiveButton.setVisibility(View.VISIBLE);
      this.positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
    }
    if ((!this.hasPositive) && (this.hasNegative))
    {
      this.negativeButton.setVisibility(View.VISIBLE);
      this.negativeButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
    }
  }
  
  public boolean isShowing()
  {
    return this.dialog.isShowing();
  }
  
  public AlertDialogBuilder setCancelable(boolean cancelable)
  {
    this.dialog.setCancelable(cancelable);
    return this;
  }
  
  public AlertDialogBuilder setMessage(String message)
  {
    this.hasMessage = true;
    // An empty string is replaced by placeholder text. Any other value, including null, goes
    // straight to setText.
    if ("".equals(message)) {
      this.messageView.setText("内容");
    } else {
      this.messageView.setText(message);
    }
    return this;
  }
  
  public AlertDialogBuilder setNegativeButton(String text, final View.OnClickListener listener)
  {
    this.hasNegative = true;
    if ("".equals(text)) {
      this.negativeButton.setText("取消");
    } else {
      this.negativeButton.setText(text);
    }
    // Dismisses first, then calls the caller's listener if it is not null. Each call replaces the
    // click listener, so only the last one set is used.
    this.negativeButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AlertDialogBuilder.this.dialog.dismiss();
        if (listener != null) {
          listener.onClick(v);
        }
      }
    });
    return this;
  }
  
  public AlertDialogBuilder setPositiveButton(String text, final View.OnClickListener listener)
  {
    this.hasPositive = true;
    if ("".equals(text)) {
      this.positiveButton.setText("确定");
    } else {
      this.positiveButton.setText(text);
    }
    this.positiveButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        AlertDialogBuilder.this.dialog.dismiss();
        if (listener != null) {
          listener.onClick(v);
        }
      }
    });
    return this;
  }
  
  public AlertDialogBuilder setTitle(String title)
  {
    this.hasTitle = true;
    // Unlike the other setters, an empty title stays empty, yet the title view still becomes
    // visible on show.
    if ("".equals(title)) {
      this.titleView.setText("");
    } else {
      this.titleView.setText(title);
    }
    return this;
  }
  
  public void show()
  {
    // Visibility is applied just before showing. Because updateButtons only ever makes views
    // visible, parts shown by an earlier show() stay shown.
    updateButtons();
    this.dialog.show();
  }
}
