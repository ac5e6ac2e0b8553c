/*
 * Reports whether the build manufacturer string is "Amazon", ignoring case.
 */
package com.norbetra.antiradar.util;

import android.os.Build;

public abstract class DeviceUtils
{
	public static boolean isAmazonDevice()
	{
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
