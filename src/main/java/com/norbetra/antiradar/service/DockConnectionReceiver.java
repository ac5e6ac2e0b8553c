/*
 * Starts the main service when the device is placed in a car dock and exits the app on any undock.
 * StartOnDock and StopOnDock gate each action and default to off.
 */
package com.norbetra.antiradar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import uz.radaraniqlovchi.azizbek.R;

public class DockConnectionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null)
            return;

        if (intent.getAction().equals(Intent.ACTION_DOCK_EVENT)) {
            // A missing extra gives -1, which counts as inserted but not a car dock, so neither
            // branch runs. A desk dock is also inserted but not a car dock, so it starts nothing
            // either.
            int dockMode = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);
            boolean dockInserted = (dockMode != Intent.EXTRA_DOCK_STATE_UNDOCKED);
            boolean carDock = (dockMode == Intent.EXTRA_DOCK_STATE_CAR);

            if (dockInserted && carDock) {
                SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.settings_preference_file_name), Context.MODE_PRIVATE);
                if (prefs.getBoolean("StartOnDock", false)) {
                    MainServiceTrigger.startMainService(context);
                }
            }

            if (!dockInserted) {
                SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.settings_preference_file_name), Context.MODE_PRIVATE);
                if (prefs.getBoolean("StopOnDock", false)) {
                    MainServiceTrigger.exitApp(context);
                }
            }
        }
    }
}
