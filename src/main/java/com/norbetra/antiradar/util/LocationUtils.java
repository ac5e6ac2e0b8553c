/*
 * Location status helpers built on the application context. They report whether the secure
 * location-mode setting is on and whether the network or GPS provider is enabled. They also
 * measure time between fixes on the elapsed-realtime clock.
 */
package com.norbetra.antiradar.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;

import com.norbetra.antiradar.NavApplication;

import java.util.List;

public abstract class LocationUtils
{
	public static boolean isLocationModeOn()
	{
		// Starts at off, so a missing setting reports location as off.
		int locationMode = Settings.Secure.LOCATION_MODE_OFF;
		
		try
		{
			locationMode = Settings.Secure.getInt(NavApplication.get().getContentResolver(), Settings.Secure.LOCATION_MODE);
		}
		catch (Settings.SettingNotFoundException e)
		{
			e.printStackTrace();
		}
		
		return locationMode != Settings.Secure.LOCATION_MODE_OFF;
	}

	// Check if location is enabled
	@SuppressWarnings("deprecation")
	public static boolean isLocationEnabled()
	{
		LocationManager locationManager = (LocationManager)NavApplication.get().getSystemService(Context.LOCATION_SERVICE);
		if(locationManager == null)
			return false;
		
		boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean isGPSProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

		checkProviders();

		return isNetworkProviderEnabled || isGPSProviderEnabled;
	}

	public static double elapsedSeconds(Location l1, Location l2)
	{
		// Takes the nanosecond gap on the monotonic clock and scales it to seconds; the result is
		// positive when l2 is newer, so 1,500,000,000 ns gives 1.5.
		return 1.0E-9d * (l2.getElapsedRealtimeNanos() - l1.getElapsedRealtimeNanos());
	}
	
	public static boolean isLocationStale(Location location, long tolerance, long period)
	{
		// Age of the fix in milliseconds: a fix 2,500,000,000 ns old is 2500 ms and counts as
		// stale for a period of 2000.
		long timePast = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1000000;

		return timePast > period;
	}

	private static void checkProviders()
	{
		LocationManager locationManager = (LocationManager)NavApplication.get().getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);

		if (!providers.isEmpty())
		{
			for (String p: providers)
			{
			}
		}
	}
}
