/*
 * Opens the splash screen for every broadcast it receives, ignoring the intent's contents;
 * FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
 */
package com.pridevo.telekomwifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyWifiCaptivePortalReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent uplIntent = new Intent(context, SplashScreen.class);
        uplIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(uplIntent);
        Log.d("reciver" , "usao");
    }

}
