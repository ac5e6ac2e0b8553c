/*
 * Reports connectivity only when the active network is Wi-Fi or mobile and is connected; other
 * network types count as offline.
 */
package com.norbetra.antiradar.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norbetra.antiradar.NavApplication;

abstract public class NetworkUtils
{
	public static NetworkInfo getActiveNetworkInfo2()
	{
		ConnectivityManager connectivity = (ConnectivityManager)NavApplication.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivity.getActiveNetworkInfo();
	}

	public static boolean isConnected()
	{
		return isNetworkType(ConnectivityManager.TYPE_WIFI) || isNetworkType(ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isNetworkType(int type)
	{
		// Each check fetches the active network again, and no active network gives false.
		NetworkInfo info = getActiveNetworkInfo2();
		if(info != null)
		{
			return info.getType() == type && info.isConnected();
		}

		return false;
	}
}
