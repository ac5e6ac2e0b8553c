/*
 * Builds and sends broadcast intents that tell a launcher app about the current hazard state, and
 * switches MainService's session timestamps when a launcher session begins or ends. Each intent
 * goes to the package the caller names and uses the action string it supplies. sendHazardBroadcast
 * is the main path: it first checks MainService's lock flags, then sends either a bare location
 * packet through sendNoHazardBroadcast or a full alert built from the first hazard. In the full
 * alert, getCameraType turns the hazard sign into a numeric camera_type, and putLocationExtras
 * appends position and speed-limit fields. Every broadcast is addressed with setPackage, so only
 * the named package receives it.
 */
package com.norbetra.antiradar.integration.launcher;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.norbetra.antiradar.core.FeatureState;
import com.norbetra.antiradar.core.HazardState;
import com.norbetra.antiradar.core.SpeedometerState;
import com.norbetra.antiradar.service.MainService;

import java.util.List;

public abstract class Launcher {
	
    /**
     * Sends only active_state=true, with no location or alert extras; sendHazardBroadcast uses it
     * when touch is not locked but voice is.
     */
    private static void sendActiveState(Context context, String received, String launcher_package) {
    	Intent intentResponse =  new Intent();
    	intentResponse.setAction(received);
    	intentResponse.setPackage(launcher_package);
    	intentResponse.putExtra("active_state", true);
        context.sendBroadcast(intentResponse);
    }
	
	/**
	 * Clears the session end time and stamps the last touch time with now, the reverse of
	 * endSession, then hides the overlay.
	 */
	public static void startSession(Context context) {
		MainService.setSessionEndTime(0);
    	MainService.setLastTouchTime(System.currentTimeMillis());
		MainService.hideOverlay();
	}
	
    public static void endSession(Context context) {
    	MainService.setLastTouchTime(0);
		MainService.setSessionEndTime(System.currentTimeMillis());
	}
	
	/**
	 * Shared tail of both the hazard and the no-hazard packets; location and speedometerState are
	 * dereferenced without checks, so neither may be null.
	 */
	private static void putLocationExtras(Intent intentResponse, Location location, SpeedometerState speedometerState) {
    	intentResponse.putExtra("lon", location.getLongitude());
        intentResponse.putExtra("lat", location.getLatitude());
        intentResponse.putExtra("hor_accuracy", location.getAccuracy());
        intentResponse.putExtra("road_speed_limit", speedometerState.sign);
        intentResponse.putExtra("road_legal_speed_limit", speedometerState.legalSpeed);
    }
	
    /**
     * Tells the launcher the app is running but has nothing to alert: active_alert=false together
     * with current position and road limits.
     */
    private static void sendNoHazardBroadcast(Context context, String received, String launcher_package, 
    		Location location, SpeedometerState speedometerState) {
        Intent intentResponse =  new Intent();
        intentResponse.setAction(received); 
        intentResponse.setPackage(launcher_package);
        intentResponse.putExtra("active_alert", false);
        intentResponse.putExtra("active_state", true);
        putLocationExtras(intentResponse, location, speedometerState);
        context.sendBroadcast(intentResponse);
    }
    
    /**
     * Maps a hazard sign to the integer camera_type extra; any sign not listed gets the initial 1.
     * For MAX_SPEED_SIGN the signType picks the value: signType 1 yields 2, and any other yields
     * 1.
     */
    private static int getCameraType(HazardState.HazardSign hazardSign, int signType)
    {
    	int cameraType = 1;
		
		switch (hazardSign) {
			case MAX_SPEED_SIGN:
				cameraType = signType == 1 ? 2 : 1;
				break;
					
			case TRAFFIC_LIGHTS_WARN:
				cameraType = 3;
				break;
					
			case MAX_SPEED_SIGN_CAM:
				cameraType = 4;
				break;
					
			case TRUCK_CONTROL:
				cameraType = 5;
				break;
					
			case LIVE_SPEED_CAMERA:
			case MOBILE_CAMERA:
				cameraType = 6;
				break;
					
			case TRAFFIC_POST:
			case MOBILE_POST:
			case LIVE_TRAFFIC_POST:
				cameraType = 7;
				break;
					
			case LIVE_ROAD_WORKS:
				cameraType = 8;
				break;
					
			case LIVE_ROAD_INFORMATION:
				cameraType = 9;
				break;
					
			case LIVE_ROAD_ACCIDENT:
				cameraType = 10;
				break;
					
			case PARKING_CONTROL:
			case TRUCK_PARKING:
				cameraType = 11;
				break;
					
			case MAX_SPEED_SIGN_CAM_FAKE:
				cameraType = 12;
				break;
					
			case VIDEO_CONTROL:
				cameraType = 13;
				break;
					
			case QUADROCOPTER:
				cameraType = 14;
				break;
					
			case CRUISING_CONTROL:
				cameraType = 15;
				break;
					
			case ANTIVANDAL_BOX:
				cameraType = 16;
				break;
					
			case TRUCK_MOBILE_CAMERA:
				cameraType = 17;
				break;
					
			case TRUCK_INSPECTION:
				cameraType = 18;
				break;
					
			case TRUCK_WEIGHT:
				cameraType = 19;
				break;
					
			case TRUCK_WEIGHT_MOBILE:
				cameraType = 20;
				break;
					
			case TRUCK_WEIGHT_SIZE:
				cameraType = 21;
				break;
		}

        return cameraType;
    }
    
    public static void sendHazardBroadcast(Context context, String received, String launcher_package, 
    		Location location, SpeedometerState speedometerState, List<HazardState> nearestHazards, 
    		int warning1Tolerance, int warning2Tolerance) {

        // When touch is not locked, no hazard data is sent at all; an active_state-only packet
        // goes out only if voice is locked, and otherwise nothing is sent.
        if (!MainService.isTouchLocked()) {
        	if (MainService.isVoiceLocked())
        		sendActiveState(context, received, launcher_package);
        	return;
        }
    	       
        // Only the first list entry is checked, so a non-dangerous head suppresses the alert even
        // if later entries are dangerous.
        if ((nearestHazards == null) || nearestHazards.isEmpty() || !nearestHazards.get(0).isDangerous()) { // Send empty package when no hazard
        	sendNoHazardBroadcast(context, received, launcher_package, location, speedometerState);
        	return;
        }
        
		HazardState nearestHazard = nearestHazards.get(0);

        Intent intentResponse =  new Intent();
        intentResponse.setAction(received);
        intentResponse.setPackage(launcher_package);
        intentResponse.putExtra("active_alert", true);
        intentResponse.putExtra("active_state", true);
        intentResponse.putExtra("camera_type", getCameraType(nearestHazard.hazardSign, nearestHazard.signType));
        intentResponse.putExtra("speed_limit", nearestHazard.limit);
        intentResponse.putExtra("average_speed_limit", nearestHazard.avgSpeed);
        intentResponse.putExtra("speed", nearestHazard.speed);
        intentResponse.putExtra("average_speed", speedometerState.averageSpeed);
        // A dist of -1 is passed through unchanged; otherwise it is scaled by 1609.34 and
        // truncated to int, so 0.5 becomes 804.
        intentResponse.putExtra("distance", nearestHazard.dist == -1
        										? -1
        										: (int)(nearestHazard.dist * 1609.34));
        
        List<FeatureState> features = nearestHazard.mFeatures;
        if (features != null) {
			// Each known feature type from 1 to 7 adds its own boolean extra set to true; unknown
			// types are ignored, and a repeated type just sets the same key again.
			for (FeatureState feature : features) {
				switch (feature.type) {				
				case 1: // ROAD_SIDE_CONTROL
					intentResponse.putExtra("road_side_control", true); 
					continue;
				case 2: // BACKSHOT_CONTROL
					intentResponse.putExtra("backshot_control", true); 
					continue;
				case 3: // DEDICATED_LANE
					intentResponse.putExtra("dedicated_lane_control", true); 
					continue;
				case 4: // CROSSROAD_CONTROL
					intentResponse.putExtra("cross_road_control", true); 
					continue;
				case 5: // CROSSWALK_CONTROL
					intentResponse.putExtra("cross_walk_control", true); 
					continue;
				case 6: // ROAD_MARKING_CONTROL
					intentResponse.putExtra("road_marking_control", true); 
					continue;
				case 7: // 7 - VARIOUS_CONTROL
					intentResponse.putExtra("various_control", true); 
					continue;
				default:
					continue;
				}
			}
        }
        
        intentResponse.putExtra("camera_is_pair", false);
        
        // Color grades the overspeed against two tolerances and needs a positive limit. With limit
        // 60, warning1Tolerance 20 and warning2Tolerance 10, speed 85 gives 1, speed 75 gives 2
        // and speed 65 gives 0. Because the first test wins, 2 can only appear when
        // warning2Tolerance is below warning1Tolerance.
        if ((nearestHazard.limit > 0) && (nearestHazard.speed > nearestHazard.limit + warning1Tolerance))
        	intentResponse.putExtra("color", 1);
        else if ((nearestHazard.limit > 0) && (nearestHazard.speed > nearestHazard.limit + warning2Tolerance))
        	intentResponse.putExtra("color", 2); 
        else
        	intentResponse.putExtra("color", 0);
        
        putLocationExtras(intentResponse, location, speedometerState);
        context.sendBroadcast(intentResponse);
    }
}
