/*
 * Reacts to power connect and disconnect broadcasts by starting the monitoring service or exiting
 * the app, each gated by a settings flag that defaults to off. The current battery state comes
 * from the sticky battery broadcast and must agree with the event. A connect counts only if the
 * battery reports charging or an AC or USB plug, and a disconnect only if it reports none of
 * these.
 */
package com.norbetra.antiradar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import uz.radaraniqlovchi.azizbek.R;

public class PowerConnectionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = null;
        try {
            // A null receiver returns the last sticky battery intent without registering anything.
            // A failure here, or no sticky intent, ends handling.
            batteryStatus = context.registerReceiver(null, intentFilter);
        } catch (Exception e) {
        }
        if(batteryStatus == null)
            return;

        // The charge status and the plug type are both read from the sticky battery state. A missing
        // extra reads as -1 and counts as not charging.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        boolean isChargingAC = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
        boolean isChargingUSB = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;

        // Broadcasts without an action are ignored.
        if (intent.getAction() == null)
            return;

        if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            if (!isCharging && !isChargingAC && !isChargingUSB)
                return;

            SharedPreferences preferences = context.getSharedPreferences(
                    context.getString(R.string.settings_preference_file_name), Context.MODE_PRIVATE);

            // StartOnCharging defaults to false, so the service starts only if the user turned it
            // on.
            if (preferences.getBoolean("StartOnCharging", false))
                MainServiceTrigger.startMainService(context);
        } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
            if (isCharging || isChargingAC || isChargingUSB)
                return;

            SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.settings_preference_file_name), Context.MODE_PRIVATE);
            // StopOnCharging also defaults to false; when it is on, the whole app exits, not just
            // the service.
            if (preferences.getBoolean("StopOnCharging", false)) {
                MainServiceTrigger.exitApp(context);
            }
        }
    }
}
