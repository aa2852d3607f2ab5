/*
 * Handles each phone-state broadcast. A ringing state resets countRepeatFlash, starts
 * FlasherCaller once and schedules a repeating alarm aimed at AlarmReceiver. Any other state,
 * including a broadcast with no state extra, cancels that alarm and stops FlasherCaller.
 */
package com.telrirex.techno.apps.flashlight.alert.call.sms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Flashes while the phone rings: starts FlasherCaller and repeats it through AlarmReceiver,
 * which counts the repeats here. Any other call state stops both.
 */
public class CallOnReceive extends BroadcastReceiver
{
  /**
   * Static, so it outlives this receiver instance. It is set to 0 at the start of each ringing
   * call, and the tests set it directly.
   */
  public static int countRepeatFlash;
  static final long REPEAT_MS = 3000;

  @Override public void onReceive(Context context, Intent intent) {
    Intent service_intent = new Intent(context, FlasherCaller.class);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // Both branches build this the same way, so the PendingIntent given to cancel matches the one
    // that setRepeating scheduled.
    PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
    if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
      countRepeatFlash = 0;
      context.startService(service_intent);
      // The first alarm fires 3000 ms after ringing starts and then every 3000 ms, waking the
      // device if it is asleep.
      alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + REPEAT_MS, REPEAT_MS, alarm);
    } else {
      alarmManager.cancel(alarm);
      context.stopService(service_intent);
    }
  }
}
