package org.egret.java.MahjongAndroid.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.egret.java.MahjongAndroid.MessageHolder;
import org.json.JSONException;
import org.json.JSONObject;

public class BatteryChangeReceiver
  extends BroadcastReceiver
{
  private long minIntervalMs = 1000L;
  private long lastReportTime = 0L;
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    // Any other broadcast delivered to this receiver is ignored.
    if (!"android.intent.action.BATTERY_CHANGED".equals(paramIntent.getAction())) {
      return;
    }
    long l1 = System.currentTimeMillis();
    long l2 = this.lastReportTime;
    // Report the battery level at most once per interval
    if (l1 - l2 > this.minIntervalMs)
    {
      this.lastReportTime = l1;
      int i = paramIntent.getIntExtra("level", 0);
      // Multiply before dividing so integer division keeps the percentage: level 45 of scale 50
      // gives 4500 / 50 = 90, not 0.
      int j = i * 100 / paramIntent.getIntExtra("scale", 100);
      JSONObject message = new JSONObject();
      JSONObject data = new JSONObject();
      try
      {
        message.put("cmd", "battery");
        data.put("battery", j);
        message.put("code", 0);
        message.put("data", data);
        // Only the latest report is kept; a newer one overwrites an unread older one.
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
