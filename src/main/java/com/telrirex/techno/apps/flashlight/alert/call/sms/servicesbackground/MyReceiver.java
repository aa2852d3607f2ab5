/*
 * Responds to any broadcast it receives by logging an error-level message and starting the
 * FlasherCaller service.
 */
package com.telrirex.techno.apps.flashlight.alert.call.sms.servicesbackground;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telrirex.techno.apps.flashlight.alert.call.sms.FlasherCaller;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("StartUp Receiver", "Active");
        // The incoming intent is ignored, so the service always starts with an empty intent.
        Intent startServiceIntent = new Intent(context, FlasherCaller.class);
        context.startService(startServiceIntent);
    }
}
