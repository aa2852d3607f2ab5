/*
 * Shows one checkbox that enables or disables the MyReceiver component. bindReceiver is the shared
 * helper, also used by CallonFlasher for CallOnReceive, that ties a checkbox to a receiver's
 * enabled state in the package manager.
 */
package com.telrirex.techno.apps.flashlight.alert.call.sms.newbuilt;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telrirex.techno.apps.flashlight.alert.call.sms.servicesbackground.MyReceiver;

/** Flash on SMS: turns the SMS receiver on or off. */
public class SMSonFlasher extends Activity
{
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    CheckBox flashOnSMS = new CheckBox(this);
    flashOnSMS.setText("Flash on incoming SMS");
    bindReceiver(flashOnSMS, MyReceiver.class);
    setContentView(flashOnSMS);
  }

  /** Checked unless the receiver is disabled; the box enables or disables it. */
  static void bindReceiver(CheckBox box, Class<?> receiver) {
    final PackageManager packageManager = box.getContext().getPackageManager();
    final ComponentName component = new ComponentName(box.getContext(), receiver);
    // Only an explicit disabled state unchecks the box. The default state counts as enabled, so
    // the box starts checked until the user turns it off.
    box.setChecked(packageManager.getComponentEnabledSetting(component) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton button, boolean checked) {
        // A disabled receiver gets no broadcasts until it is enabled again. DONT_KILL_APP keeps
        // the running app alive when the setting changes.
        packageManager.setComponentEnabledSetting(component, checked ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
      }
    });
  }
}
