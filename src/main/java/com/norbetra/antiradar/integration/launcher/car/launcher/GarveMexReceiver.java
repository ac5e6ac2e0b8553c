/*
 * Handles car launcher broadcasts: car_launcher_focus starts or stops GarveMex messaging to the
 * package given in car_launcher_package and then refreshes or shows the widget. After that,
 * car_launcher_command 1, 10 and 11 add a camera in motion, exit the app or start the main
 * service.
 */
package com.norbetra.antiradar.integration.launcher.car.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norbetra.antiradar.service.MainService;
import com.norbetra.antiradar.service.MainServiceTrigger;

import garvemex.GarveMex;

public class GarveMexReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intentMessage) {
	    boolean isActive = intentMessage.getBooleanExtra("car_launcher_focus", false);
	    
	    int action = intentMessage.getIntExtra("car_launcher_command", -1);
	    String launcherPackageName = intentMessage.getStringExtra("car_launcher_package");
	    // Without the extra the answers go to GarveMex itself; a null would break every later broadcast.
	    if (launcherPackageName == null)
	        launcherPackageName = "altergames.garvemex";
	    if (isActive) {
	        GarveMex.setMessageAndStart(context, launcherPackageName);
	        MainServiceTrigger.updateWidget();
	    } else {
	        GarveMex.setMessageAndStop(context, launcherPackageName);
	        MainServiceTrigger.showWidget();
	    }

		// The focus handling above always runs first, so a command is handled with messaging
		// already started or stopped; a missing command (-1) or any other value does nothing.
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
