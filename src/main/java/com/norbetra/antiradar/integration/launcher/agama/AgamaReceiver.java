/*
 * Reacts to launcher broadcasts: the agama_focus flag starts or stops AgamaLauncher messaging to a
 * fixed package and refreshes or shows the widget. After that, agama_command 1 adds a camera in
 * motion, 10 exits the app and 11 starts the main service; a missing command reads as -1 and does
 * nothing.
 */
package com.norbetra.antiradar.integration.launcher.agama;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norbetra.antiradar.service.MainService;
import com.norbetra.antiradar.service.MainServiceTrigger;

import agama.AgamaLauncher;

public class AgamaReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intentMessage) {
	    boolean isActive = intentMessage.getBooleanExtra("agama_focus", false);
	    int action = intentMessage.getIntExtra("agama_command", -1);
	    if (isActive) {
	        AgamaLauncher.setMessageAndStart(context, "altergames.carlauncher");
	        MainServiceTrigger.updateWidget();
	    } else {
	        AgamaLauncher.setMessageAndStop(context, "altergames.carlauncher");
	        MainServiceTrigger.showWidget();
	    }

		if (action == 1) {
			MainService.addCameraInMotion();
		}
		
		if (action == 10) {
			MainServiceTrigger.exitApp(context);
		}

		if (action == 11) {
			MainServiceTrigger.startMainService(context);
		}
	}

}
