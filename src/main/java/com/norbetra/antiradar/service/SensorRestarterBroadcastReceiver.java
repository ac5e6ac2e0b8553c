package com.norbetra.antiradar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Any broadcast it receives starts the main service, whatever the intent.
 */
public class SensorRestarterBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent broadcastIntent) {
		MainServiceTrigger.startMainService(context);
	}
}
