/*
 * Robolectric tests for the clap and notification triggers. The clap test feeds ClapOnFlasher's
 * recorder constant samples through a ShadowAudioRecord source, lets its thread run briefly and
 * then pauses the screen. The notification test turns on the accessibility service in secure
 * settings, opens the app list from the main menu, checks this app and sends notification events.
 * Both tests judge the result by whether FlasherCaller was the next started service.
 */
package com.telrirex.techno.apps.flashlight.alert.call.sms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ArrayAdapter;

import com.telrirex.techno.apps.flashlight.alert.call.sms.flashernotifications.ListVonApps;
import com.telrirex.techno.apps.flashlight.alert.call.sms.flashernotifications.ServiceNotificationAccess;
import com.telrirex.techno.apps.flashlight.alert.call.sms.newbuilt.ClapOnFlasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ClapAndNotificationFlashTest
{
  private final Application app = RuntimeEnvironment.getApplication();

  private Intent flasherStarted() {
    Intent started = shadowOf(app).getNextStartedService();
    // Returns null when nothing was started or the next start was another service. It consumes
    // that start either way.
    return started == null ? null : started.getComponent().getClassName().equals(FlasherCaller.class.getName()) ? started : null;
  }

  /** Opens ClapOnFlasher with the microphone giving samples of this loudness; tells whether it flashed. */
  private boolean flashesOnSound(final short loudness) throws Exception {
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
        // Every read returns a full buffer of one value, so the peak equals the absolute value of
        // loudness.
        Arrays.fill(audioData, offset, offset + size, loudness);
        return size;
      }
    });
    ActivityController<ClapOnFlasher> screen = Robolectric.buildActivity(ClapOnFlasher.class).setup();
    // Gives the listener thread real time to read at least once. Pausing then stops it and waits
    // for it, so any start has happened before the check.
    Thread.sleep(300);
    screen.pause();
    return flasherStarted() != null;
  }

  @Test public void clapFlashesAndQuietDoesNot() throws Exception {
    // −30000 shows that negative samples count by absolute value. 500 stays under the 20000
    // threshold.
    assertTrue(flashesOnSound((short) -30000));
    // Clears the starts from the clap run so that they cannot make the quiet run pass.
    shadowOf(app).clearStartedServices();
    assertFalse(flashesOnSound((short) 500));
  }

  private boolean flashesOnNotificationFrom(String app) {
    AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
    event.setPackageName(app);
    // Sets up a fresh service for each event; it reads the stored app set on every event.
    Robolectric.setupService(ServiceNotificationAccess.class).onAccessibilityEvent(event);
    return flasherStarted() != null;
  }

  @Test public void chosenAppsNotificationsFlash() {
    // Turns on this app's accessibility service so that the menu's notification button opens the
    // list instead of a settings prompt.
    Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
            app.getPackageName() + "/" + ServiceNotificationAccess.class.getName());
    MainActivity menu = Robolectric.setupActivity(MainActivity.class);
    menu.findViewById(R.id.app3).performClick();
    Intent opened = shadowOf(menu).getNextStartedActivity();
    assertEquals(ListVonApps.class.getName(), opened.getComponent().getClassName());

    ListVonApps list = Robolectric.buildActivity(ListVonApps.class, opened).setup().get();
    // Finds this app's row by its label among the launcher entries.
    int mine = ((ArrayAdapter<String>) list.getListAdapter()).getPosition(app.getString(R.string.app_name));
    // Clicks the row the way the list does, which saves the checked package set.
    list.getListView().performItemClick(null, mine, 0);
    assertTrue(flashesOnNotificationFrom(app.getPackageName()));
    assertFalse(flashesOnNotificationFrom("other.app"));
    // A newly created list restores the checked row from the preference.
    assertTrue(Robolectric.setupActivity(ListVonApps.class).getListView().isItemChecked(mine));
  }
}
