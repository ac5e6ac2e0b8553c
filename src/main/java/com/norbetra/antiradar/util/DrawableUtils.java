/*
 * Tints drawables with a color resolved from a theme attribute, and applies that tint to all four
 * compound drawables of a TextView.
 */
package com.norbetra.antiradar.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.R;
import androidx.core.graphics.drawable.DrawableCompat;

public abstract class DrawableUtils
{
	public static Drawable tintDrawable(Context context, Drawable drawable, int attrColor)
	{
		@ColorInt
		int color = ThemeUtils.resolveThemeColor(context, attrColor);

		return applyTint(drawable, color);
	}

	public static Drawable applyTint(Drawable drawable, @ColorInt int color)
	{
		if (drawable == null)
			return null;

		// A transparent color returns the drawable without tinting or wrapping it.
		if (color == Color.TRANSPARENT)
			return drawable;

		// wrap may return a different object, so the original bounds are copied onto it.
		Rect bounds = drawable.getBounds();

		drawable = DrawableCompat.wrap(drawable);
		// mutate() keeps the tint from spreading to other drawables that share the same state.
		DrawableCompat.setTint(drawable.mutate(), color);

		drawable.setBounds(bounds);

		return drawable;
	}

	public static void applyIconTint(TextView iconView)
	{
		applyCompoundTint(iconView, R.attr.iconTint);
	}

	public static void applyCompoundTint(TextView textView, int attrColor)
	{
		Drawable[] drawables = textView.getCompoundDrawables();

		for (int i = 0; i < drawables.length; i++)
			drawables[i] = tintDrawable(textView.getContext(), drawables[i], attrColor);

		// Empty slots stay null because applyTint returns null for them, and the bounds are reset
		// to intrinsic sizes.
		textView.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
	}
}
