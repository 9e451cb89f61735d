/*
 * Builds a JSON battery report from battery-changed broadcasts and stores it as a string in the
 * shared MessageHolder.pendingMessage field. Other code can read that field. Each new report
 * overwrites whatever is still stored there.
 */
package org.egret.java.MahjongAndroid.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import org.egret.java.MahjongAndroid.MessageHolder;
import org.json.JSONException;
import org.json.JSONObject;

public class BatteryChangeReceiver
  extends BroadcastReceiver
{
  private long minIntervalMs = 1000L;
  /**
   * Starts at zero, so the first broadcast passes the time check.
   */
  private long lastReportTime = 0L;
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
      return;
    }
    long now = System.currentTimeMillis();
    // Report the battery level at most once per interval
    if (now - this.lastReportTime > this.minIntervalMs)
    {
      this.lastReportTime = now;
      int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
      // Integer scaling to a percentage. For example, level 37 on scale 50 gives 3700 / 50 = 74. A
      // missing scale defaults to 100, so the level is taken as is.
      int percent = level * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
      JSONObject message = new JSONObject();
      JSONObject data = new JSONObject();
      try
      {
        message.put("cmd", "battery");
        data.put("battery", percent);
        message.put("code", 0);
        message.put("data", data);
        // Only the string form is kept. A later report replaces it whether or not it was consumed.
        MessageHolder.pendingMessage = message.toString();
        return;
      }
      catch (JSONException e)
      {
        Log.e("BatteryChangeReceiver", "", e);
      }
    }
  }
}
