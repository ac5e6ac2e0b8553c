/*
 * Starts the main service when the GPS provider turns on and exits the app when it turns off.
 * StartOnGPS and StopOnGPS gate each action and default to off.
 */
package com.norbetra.antiradar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;

import uz.radaraniqlovchi.azizbek.R;

public class GPSConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null)
            return;

        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null)
                return;

            // The provider-change broadcast doesn't say which provider changed, so the GPS state
            // is read directly. A change to another provider therefore re-runs whichever branch
            // matches the current GPS state.
            final boolean enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.settings_preference_file_name), Context.MODE_PRIVATE);

            if (enabled) {
                if (prefs.getBoolean("StartOnGPS", false)) {
                    MainServiceTrigger.startMainService(context);
                }
            } else {
                if (prefs.getBoolean("StopOnGPS", false)) {
                    MainServiceTrigger.exitApp(context);
                }
            }
        }
    }
}
