/*
 * Puts the ActivityAik fragment in as the whole content view of the launcher activity.
 */
package com.telrirex.techno.apps.flashlight.alert.call.sms;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** Launcher: shows the main menu, ActivityAik. */
public class MainActivity extends FragmentActivity
{
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Adds the fragment only on a fresh start, because on recreation the restored fragment would
    // otherwise get a duplicate.
    if (savedInstanceState == null)
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ActivityAik()).commit();
  }
}
