/*
 * Robolectric tests for the call, SMS and battery paths. Phone-state and SMS broadcasts are sent
 * to the application and the main looper is drained. The tests then read the shadows of the
 * application, alarm manager, package manager and camera manager. The call tests fire the
 * repeating alarm by hand through flashesOnAlarm. The flasher tests register camera "0" and
 * advance the main looper's clock. Settings screens are set up as real activities and their views
 * clicked, so the preference and component bindings are covered too.
 */
package com.telrirex.techno.apps.flashlight.alert.call.sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.telrirex.techno.apps.flashlight.alert.call.sms.newbuilt.BatteryisLow;
import com.telrirex.techno.apps.flashlight.alert.call.sms.newbuilt.CallonFlasher;
import com.telrirex.techno.apps.flashlight.alert.call.sms.newbuilt.SMSonFlasher;
import com.telrirex.techno.apps.flashlight.alert.call.sms.servicesbackground.MyReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallAndSmsFlashTest
{
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The alarm manager's shadow, used to read scheduled alarms and their PendingIntents.
   */
  private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

  private void broadcast(Intent intent) {
    app.sendBroadcast(intent);
    // Robolectric pauses the main looper, so idling is what delivers the broadcast to receivers
    // before the assertions run.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void callState(String state) {
    broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
  }

  /** Fires the ringing call's alarm until it starts FlasherCaller no more; gives how often it did. */
  private int flashesOnAlarm() throws Exception {
    // Needs a ringing broadcast first; without one there is no scheduled alarm to read.
    PendingIntent alarm = alarms.peekNextScheduledAlarm().operation;
    shadowOf(app).clearStartedServices();
    int flashes = 0;
    // Capped at nine sends so that a limit that is never reached ends the loop at 9 instead of
    // hanging. A send is counted only if it started a service.
    for (; flashes < 9; flashes++) {
      alarm.send();
      shadowOf(Looper.getMainLooper()).idle();
      // getNextStartedService consumes one start, so each send is judged by its own start alone.
      if (shadowOf(app).getNextStartedService() == null)
        break;
    }
    return flashes;
  }

  @Test public void ringingFlashesUntilTheCallEnds() {
    // A stale nonzero value shows that ringing resets the counter to 0.
    CallOnReceive.countRepeatFlash = 7;
    callState(TelephonyManager.EXTRA_STATE_RINGING);
    assertEquals(0, CallOnReceive.countRepeatFlash);
    assertEquals(FlasherCaller.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    assertNotNull(alarms.peekNextScheduledAlarm());
    callState(TelephonyManager.EXTRA_STATE_IDLE);
    assertTrue(alarms.getScheduledAlarms().isEmpty());
    // Ending the call must both cancel the alarm and stop the service.
    assertEquals(FlasherCaller.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
  }

  @Test public void callScreenSetsTheRepeatsAndSilentMode() throws Exception {
    CallonFlasher screen = Robolectric.setupActivity(CallonFlasher.class);
    ((SeekBar) screen.findViewById(R.id.repeatCount)).setProgress(2);
    callState(TelephonyManager.EXTRA_STATE_RINGING);
    assertEquals(3, flashesOnAlarm()); // counts 0 to 2, the limit, inclusive
    AudioManager audio = app.getSystemService(AudioManager.class);
    // Resets the count used up by the first run, so that only the silent-mode setting can block
    // the next sends.
    CallOnReceive.countRepeatFlash = 0;
    audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    ((CheckBox) screen.findViewById(R.id.silentMode)).setChecked(false);
    assertEquals(0, flashesOnAlarm());
    audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
    assertEquals(0, flashesOnAlarm());
  }

  @Test public void smsFlashes() {
    // The intent carries no extras, and that is still enough to start the flasher.
    broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
    assertEquals(FlasherCaller.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
  }

  @Test public void togglesDisableTheReceivers() {
    ((CheckBox) Robolectric.setupActivity(CallonFlasher.class).findViewById(R.id.flashOnCall)).performClick();
    ((CheckBox) Robolectric.setupActivity(SMSonFlasher.class).getWindow().getDecorView().findViewById(android.R.id.content)
            .getTouchables().get(0)).performClick();
    PackageManager packageManager = app.getPackageManager();
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(new ComponentName(app, CallOnReceive.class)));
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(new ComponentName(app, MyReceiver.class)));
  }

  /**
   * The camera manager whose shadow holds the torch state that the flasher tests read.
   */
  private final CameraManager camera = app.getSystemService(CameraManager.class);

  private FlasherCaller startFlasher() throws Exception {
    shadowOf(camera).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
    // Sets a known off state before the service runs.
    camera.setTorchMode("0", false);
    FlasherCaller flasher = Robolectric.buildService(FlasherCaller.class).create().startCommand(0, 1).get();
    // Runs the first posted step, which turns the torch on.
    shadowOf(Looper.getMainLooper()).idle();
    return flasher;
  }

  @Test public void flasherBlinksTheTorchThenStops() throws Exception {
    FlasherCaller flasher = startFlasher();
    assertTrue(shadowOf(camera).getTorchMode("0"));
    // Five seconds covers the 1200 ms sequence, which ends with the torch off and with stopSelf.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    assertFalse(shadowOf(camera).getTorchMode("0"));
    assertTrue(shadowOf(flasher).isStoppedBySelf());
  }

  @Test public void settingKeepsTheTorchOffOnLowBattery() throws Exception {
    ((CheckBox) Robolectric.setupActivity(BatteryisLow.class).getWindow().getDecorView().findViewById(android.R.id.content)
            .getTouchables().get(0)).performClick();
    // A sticky battery intent at 14 of 100, just under the 15% threshold that batteryIsLow uses.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 14).putExtra(BatteryManager.EXTRA_SCALE, 100));
    FlasherCaller flasher = startFlasher();
    assertFalse(shadowOf(camera).getTorchMode("0"));
    assertTrue(shadowOf(flasher).isStoppedBySelf());
  }
}
