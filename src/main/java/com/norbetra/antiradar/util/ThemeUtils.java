/*
 * Resolves theme attributes through one shared TypedValue and tracks the engine's lighting mode,
 * where 3 is auto, 2 is night and any other value is day. lightingMode and nightMode are static
 * copies refreshed from the engine. In auto mode, updateAutoTheme compares the engine's night flag
 * with the copy and recreates the top activity when it changes.
 */
package com.norbetra.antiradar.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

import com.norbetra.antiradar.MainActivity;
import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavigationEngine;

import uz.radaraniqlovchi.azizbek.R;

public abstract class ThemeUtils
{
	/**
	 * These are read from resources when the class loads, so the application must exist before the
	 * class is first used.
	 */
	public static final String dayScheme = NavApplication.get().getString(R.string.colorscheme_day);
	public static final String nightScheme = NavApplication.get().getString(R.string.colorscheme_night);
	public static final String autoScheme = NavApplication.get().getString(R.string.colorscheme_auto);

	private static int lightingMode;
	private static boolean nightMode;
	/**
	 * Shared by all resolve methods; each call overwrites it, so its fields are read right after
	 * resolving.
	 */
	private static final TypedValue typedValueCache = new TypedValue();

	public static int resolveThemeColor(Context context, int attrColor)
	{
		if (!context.getTheme().resolveAttribute(attrColor, typedValueCache, true))
			throw new IllegalArgumentException("Failed to resolve color theme attribute");

		return typedValueCache.data;
	}

	public static int resolveThemeResourceId(Context context, int attrColor)
	{
		if (!context.getTheme().resolveAttribute(attrColor, typedValueCache, true))
			throw new IllegalArgumentException("Failed to resolve theme attribute");

		return typedValueCache.resourceId;
	}

	public static int resolveStyledResourceId(Context context, int theme, int attr)
	{
		int resValue = 0;

		// The theme attribute names a style, and attr is then read from that style.
		int styleId = resolveThemeResourceId(context, theme);
		int[] attrId = new int[]{ attr };
		TypedArray values = context.getTheme().obtainStyledAttributes(styleId, attrId);
		TypedValue value = typedValueCache;
		values.getValue(0, value);
		resValue = value.resourceId;
		values.recycle();

		return resValue;
	}

	public static String getColorScheme()
	{
		// Before the core is initialised, the engine is not queried and day is assumed.
		if (!NavApplication.get().isCoreInitialized())
			return dayScheme;

		updateCache();

		switch (lightingMode)
		{
			case 3: return autoScheme;
			case 2: return nightScheme;
			case 1: return dayScheme;

			default: return dayScheme;
		}
	}

	public static boolean isNightScheme(String scheme)
	{
		return nightScheme.equals(scheme);
	}

	public static boolean isDayScheme(String scheme)
	{
		return dayScheme.equals(scheme);
	}

	public static boolean isAutoScheme(String scheme)
	{
		return autoScheme.equals(scheme);
	}

	public static boolean isNightMode()
	{
		// Reads cached fields only, and the night flag matters only in auto mode.
		if (lightingMode == 3)
			return nightMode;
		else
			return lightingMode == 2;
	}

	public static void syncLightingMode()
	{
		// Updates the mode only; the cached night flag keeps its old value.
		lightingMode = NavigationEngine.nativeGetLightingMode();
	}

	public static void updateAutoTheme()
	{
		if (!NavApplication.get().isCoreInitialized())
			return;

		if (lightingMode != 3)
			return;

		boolean isNight = NavigationEngine.nativeIsNight();
		if (isNight != nightMode)
		{
			recreateForTheme();
			// Refreshing the cache records the new night flag, so the next check sees no change.
			updateCache();
		}
	}

	public static void recreateForTheme()
	{
		if (!NavApplication.get().isCoreInitialized())
			return;

		syncLightingMode();

		Activity activity = NavApplication.backgroundTracker().getTopActivity();
		if (activity == null || activity.isFinishing())
			return;

		if (activity instanceof MainActivity)
			((MainActivity) activity).hideDialogs();

		activity.recreate();
	}

	private static void updateCache()
	{
		lightingMode = NavigationEngine.nativeGetLightingMode();
		nightMode = NavigationEngine.nativeIsNight();
	}
}
