/*
 * Restarts the FlasherCaller service on each received broadcast while the ringer is normal, or
 * silent with "AnnouncewhileSilentMode" on (default true), counting restarts in the shared static
 * CallOnReceive.countRepeatFlash against the "RepeatSpeakCount" preference (default 100).
 */
package com.telrirex.techno.apps.flashlight.alert.call.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

public class AlarmReceiver extends BroadcastReceiver
{
    private SharedPreferences sharedPref;
    Intent service_intent;
    AudioManager am;
    @Override
    public void onReceive(Context context, Intent intent)
    {
        sharedPref = context.getSharedPreferences("SpeakCallerName", Context.MODE_PRIVATE);
        service_intent = new Intent(context,FlasherCaller.class);
        am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate mode matches no case, so nothing happens. The check is inclusive: with the limit
        // at 100, a count of 100 still restarts and becomes 101, and later broadcasts do nothing
        // while it stays above.
        switch (am.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:{
                if (CallOnReceive.countRepeatFlash<=sharedPref.getInt("RepeatSpeakCount", 100))
                {
                    CallOnReceive.countRepeatFlash++;
                    context.stopService(service_intent);
                    context.startService(service_intent);
                }


                break;
            }
            case AudioManager.RINGER_MODE_SILENT:{
                if(sharedPref.getBoolean("AnnouncewhileSilentMode", true))
                {
                    if (CallOnReceive.countRepeatFlash<=sharedPref.getInt("RepeatSpeakCount", 100)) {
                        CallOnReceive.countRepeatFlash++;
                        context.stopService(service_intent);
                        context.startService(service_intent);
                    }
                }



                break;
            }

        }


    }
}
