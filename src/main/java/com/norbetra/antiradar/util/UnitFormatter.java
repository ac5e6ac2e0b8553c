/*
 * Formats distances, speeds, durations and data sizes for display. Distances arrive in miles and
 * are converted to kilometres when the engine reports metric units. Below 1 of the display unit
 * they switch to metres or feet. The unit chosen in getDistanceUnit matches the number produced by
 * formatDistanceValue.
 */
package com.norbetra.antiradar.util;

import android.content.Context;

import com.norbetra.antiradar.NavigationEngine;

import java.util.Formatter;
import java.util.Locale;

import uz.radaraniqlovchi.azizbek.R;

public abstract class UnitFormatter
{
	public static double milesToFeet(double distance)
	{
		return distance * 5280;
	}
	public static double milesToMeters(double distance)
	{
		return distance * 1609.344;
	}
	public static double milesToKm(double distance)
	{
		return distance * 1.609344f;
	}
	public static double kmToMiles(double distance)
	{
		return distance / 1.609344f;
	}

	public static String getDistanceUnit(Context context, double distance, boolean useShortUnits)
	{
		String szUnits;
		boolean is_metric = NavigationEngine.nativeIsISUnits();
		double distanceFine;
		if(is_metric)
			distanceFine = milesToKm(distance);
		else
			distanceFine = distance;

		// The threshold is tested after conversion, so 0.5 miles in metric becomes 0.80 km and
		// picks metres.
		if(distanceFine < 1.0)
		{
			szUnits = is_metric ? context.getResources().getString(useShortUnits ? R.string.mt : R.string.meters) :
					context.getResources().getString(useShortUnits ? R.string.ft : R.string.feets);
		}
		else
		{
			szUnits = is_metric ? context.getResources().getString(useShortUnits ? R.string.km : R.string.kilometers) :
					context.getResources().getString(useShortUnits ? R.string.mi : R.string.miles);
		}

		StringBuilder stringBuilder = new StringBuilder();
		Formatter formatter = new Formatter(stringBuilder);
		formatter.format("%s",
				szUnits);

		return stringBuilder.toString();
	}

	public static String formatDistanceValue(double distance)
	{
		boolean is_metric = NavigationEngine.nativeIsISUnits();
		String szFormat;

		if(is_metric)
			distance = milesToKm(distance);

		if(distance < 1.0)
		{
			// Small values shift to the small unit: 0.5 miles gives 2640 ft, or 804.672 m shown as
			// 805 in metric.
			distance = distance * (is_metric ? 1000 : 5280);
			szFormat = "%.0f";
		}
		else
		{
			// 3 miles shows as 4.8 in metric and as 3.00 in imperial.
			szFormat = is_metric ? "%.1f" : "%.2f";
		}

		StringBuilder stringBuilder = new StringBuilder();
		Formatter formatter = new Formatter(stringBuilder);
		// Formatter uses the default locale, so the decimal separator follows the device language.
		formatter.format(szFormat,
				distance);

		return stringBuilder.toString();
	}

	public static String formatDistanceWithUnit(Context context, double distance, boolean useShortUnits)
	{
		String szUnits, szFormat;
		boolean is_metric = NavigationEngine.nativeIsISUnits();

		if(is_metric)
			distance = milesToKm(distance);

		if(distance < 1.0)
		{
			szUnits = is_metric ? context.getResources().getString(useShortUnits ? R.string.mt : R.string.meters) :
					context.getResources().getString(useShortUnits ? R.string.ft : R.string.feets);

			distance = distance * (is_metric ? 1000 : 5280);
			szFormat= "%.0f %s";
		}
		else
		{
			szUnits = is_metric ? context.getResources().getString(useShortUnits ? R.string.km : R.string.kilometers) :
					context.getResources().getString(useShortUnits ? R.string.mi : R.string.miles);

			szFormat = is_metric ? "%.1f %s" : "%.2f %s";
		}

		StringBuilder stringBuilder = new StringBuilder();
		Formatter formatter = new Formatter(stringBuilder);
		formatter.format(szFormat,
				distance, szUnits);

		return stringBuilder.toString();
	}

	public static String getSpeedUnit(Context context)
	{
		boolean is_metric = NavigationEngine.nativeIsISUnits();

		return context.getResources().getString(is_metric ? R.string.speedKm : R.string.speedMi);
	}

	public static String formatSpeed(double speed)
	{
		boolean is_metric = NavigationEngine.nativeIsISUnits();

		StringBuilder stringBuilder = new StringBuilder();
		Formatter formatter = new Formatter(stringBuilder);
		formatter.format("%.0f",
				is_metric ? speed : speed / 1.609344);

		return stringBuilder.toString();
	}

	public static String formatDuration(double duration)
	{
		// Duration is in seconds with fractions dropped, so 93784 s gives 1 day, 2 h, 3 min and 4
		// s.
		int seconds = (int)duration % 60;
		int minutes = (int)duration / 60 % 60;
		int hours = (int)duration / 3600 % 24;
		int days = (int)(duration / 86400.0);

		if (days > 0)
		{
			StringBuilder stringBuilder = new StringBuilder();
			Formatter formatter = new Formatter(stringBuilder);
			// When there are whole days, the fields shift to days:hours:minutes and seconds are
			// dropped, so 93784 s shows as 01:02:03.
			formatter.format("%02d:%02d:%02d", days, hours, minutes);

			return stringBuilder.toString();
		}
		else
		{
			StringBuilder stringBuilder = new StringBuilder();
			Formatter formatter = new Formatter(stringBuilder);
			formatter.format("%02d:%02d:%02d", hours, minutes, seconds);

			return stringBuilder.toString();
		}
	}

	public static String formatDataSize(long pBytes)
	{
		String m_StringSuffixes[] = { "Kb", "Mb", "Gb" };
		// The divider starts at 1024, so sizes never show in bytes: 512 bytes becomes 0.5 Kb.
		long divider = 1024L;
		int i = 0;

		// Stop at the largest suffix so very large sizes stay in Gb
		while (i < m_StringSuffixes.length - 1)
		{
			long next = divider * 1024L;
			// 5,000,000 bytes passes 1,048,576 but not 1,073,741,824, so it ends as 4.8 Mb.
			if (pBytes < next)
				break;
			i++;
			divider = next;
		}

		// Locale.US keeps a dot as the decimal separator.
		return String.format(Locale.US, "%.1f %s", (double) pBytes / divider, m_StringSuffixes[i]);
	}
}
