package com.norbetra.antiradar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norbetra.antiradar.util.AppPreferences;

/**
 * Starts the main service on the boot broadcast when the start-on-boot setting is on.
 */
public class SensorRestarterBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent broadcastIntent) {
		if (!AppPreferences.isStartOnBootEnabled())
			return;
		MainServiceTrigger.startMainService(context);
	}
}
