/*
 * Shows one checkbox bound to the boolean preference KEY, which defaults to false and which
 * FlasherCaller checks before blinking. bindSetting is the shared helper that CallonFlasher also
 * uses to tie a checkbox to a boolean in the "SpeakCallerName" preferences.
 */
package com.telrirex.techno.apps.flashlight.alert.call.sms.newbuilt;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/** Settings: whether FlasherCaller skips flashing when the battery is low. */
public class BatteryisLow extends Activity
{
  /**
   * Public because FlasherCaller reads the same key from another package.
   */
  public static final String KEY = "DontFlashOnLowBattery";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CheckBox lowBattery = new CheckBox(this);
    lowBattery.setText("Don't flash when the battery is low");
    bindSetting(lowBattery, KEY, false);
    setContentView(lowBattery);
  }

  /** Shows a "SpeakCallerName" preference on the box and saves it as the box changes. */
  static void bindSetting(CheckBox box, final String key, boolean byDefault) {
    final SharedPreferences sharedPref = box.getContext().getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
    // The stored value is set before the listener is attached, so loading it does not write it
    // back.
    box.setChecked(sharedPref.getBoolean(key, byDefault));
    box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
        sharedPref.edit().putBoolean(key, checked).apply();
      }
    });
  }
}
