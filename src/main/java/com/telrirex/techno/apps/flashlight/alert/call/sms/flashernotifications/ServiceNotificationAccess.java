/*
 * On each notification-state accessibility event, starts FlasherCaller if the event's package is
 * in the set that ListVonApps stores under its KEY in "SpeakCallerName".
 */
package com.telrirex.techno.apps.flashlight.alert.call.sms.flashernotifications;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.telrirex.techno.apps.flashlight.alert.call.sms.FlasherCaller;

import java.util.HashSet;

/** Flashes for notifications of the apps chosen in ListVonApps. */
public class ServiceNotificationAccess extends AccessibilityService
{
  @Override public void onAccessibilityEvent(AccessibilityEvent event) {
    // The stored set is read on every event, so changes made in ListVonApps apply at once.
    // String.valueOf avoids a null check when the event has no package name.
    if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
            && getSharedPreferences("SpeakCallerName", MODE_PRIVATE).getStringSet(ListVonApps.KEY, new HashSet<String>())
            .contains(String.valueOf(event.getPackageName())))
      startService(new Intent(this, FlasherCaller.class));
  }

  /**
   * Nothing needs stopping here, because each flash is a separate, self-ending FlasherCaller
   * start.
   */
  @Override public void onInterrupt() {
  }
}
