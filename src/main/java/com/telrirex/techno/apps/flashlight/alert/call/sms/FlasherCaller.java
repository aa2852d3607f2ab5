/*
 * Runs one short torch blink sequence per start. onStartCommand drops any sequence in progress,
 * then either stops at once or posts run on the main-thread handler. It stops at once when the
 * low-battery setting is on and the level is under 15%. run toggles the torch every 150 ms and
 * stops the service after STEPS steps. onDestroy removes pending steps and turns the torch off, so
 * a stop in mid-sequence leaves it dark.
 */
package com.telrirex.techno.apps.flashlight.alert.call.sms;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraManager;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;

import com.telrirex.techno.apps.flashlight.alert.call.sms.newbuilt.BatteryisLow;

/**
 * Blinks the camera torch a few times and stops, unless the low-battery setting is on and the
 * battery is low.
 */
public class FlasherCaller extends Service implements Runnable
{
  /**
   * The steps go on, off, on, off, so the torch lights four times. The whole sequence takes about
   * 8 × 150 = 1200 ms.
   */
  static final int STEPS = 8;
  static final long STEP_MS = 150;
  private final Handler handler = new Handler();
  private CameraManager cameraManager;
  private int step;

  @Override public void onCreate() {
    super.onCreate();
    cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
  }

  @Override public int onStartCommand(Intent intent, int flags, int startId) {
    // A new start restarts the sequence instead of running two interleaved ones.
    handler.removeCallbacks(this);
    if (getSharedPreferences("SpeakCallerName", MODE_PRIVATE).getBoolean(BatteryisLow.KEY, false) && batteryIsLow())
      stopSelf();
    else {
      step = 0;
      handler.post(this);
    }
    return START_NOT_STICKY;
  }

  /** One on or off step; after the last one the service stops. */
  @Override public void run() {
    if (step == STEPS) {
      stopSelf();
      return;
    }
    // Even steps turn the torch on and odd steps turn it off, so step 7, the last, leaves it off.
    torch(step++ % 2 == 0);
    handler.postDelayed(this, STEP_MS);
  }

  private boolean batteryIsLow() {
    Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    // Compares level/scale with 15% without dividing. Level 14 of 100 gives 1400 < 1500, which is
    // low; level 15 gives 1500, which is not. A null receiver only reads the sticky battery
    // intent.
    return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 < battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100) * 15;
  }

  private void torch(boolean on) {
    try {
      // Uses the first camera id in the list. Any failure, such as an empty list, is printed and
      // ignored.
      cameraManager.setTorchMode(cameraManager.getCameraIdList()[0], on);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override public void onDestroy() {
    handler.removeCallbacks(this);
    torch(false);
    super.onDestroy();
  }

  @Override public IBinder onBind(Intent intent) {
    return null;
  }
}
