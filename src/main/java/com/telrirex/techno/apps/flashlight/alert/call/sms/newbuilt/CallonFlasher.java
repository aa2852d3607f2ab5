/*
 * Binds the views of the call_on_flasher layout. The flashOnCall box enables or disables the
 * CallOnReceive component. The silentMode box stores "AnnouncewhileSilentMode", which defaults to
 * true. The repeatCount seek bar stores "RepeatSpeakCount", which defaults to 100. All of these
 * are kept in "SpeakCallerName".
 */
package com.telrirex.techno.apps.flashlight.alert.call.sms.newbuilt;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.SeekBar;

import com.telrirex.techno.apps.flashlight.alert.call.sms.CallOnReceive;
import com.telrirex.techno.apps.flashlight.alert.call.sms.R;

/** Flash on call: the call receiver on or off, how often AlarmReceiver repeats, and silent mode. */
public class CallonFlasher extends Activity
{
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.call_on_flasher);
    SMSonFlasher.bindReceiver(findViewById(R.id.flashOnCall), CallOnReceive.class);
    BatteryisLow.bindSetting(findViewById(R.id.silentMode), "AnnouncewhileSilentMode", true);
    final SharedPreferences sharedPref = getSharedPreferences("SpeakCallerName", MODE_PRIVATE);
    SeekBar repeatCount = findViewById(R.id.repeatCount);
    // The call test sets this to 2 and expects the ringing alarm to start FlasherCaller three
    // times.
    repeatCount.setProgress(sharedPref.getInt("RepeatSpeakCount", 100));
    repeatCount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Saves on every change, including setProgress calls made in code, because fromUser is not
        // checked.
        sharedPref.edit().putInt("RepeatSpeakCount", progress).apply();
      }
      @Override public void onStartTrackingTouch(SeekBar seekBar) {}
      @Override public void onStopTrackingTouch(SeekBar seekBar) {}
    });
  }
}
