/*
 * Wraps a layout view that must be a ZoomImageButton: it sets the button's zoom direction and
 * activity once, then switches it between visible and gone.
 */
package com.norbetra.antiradar.view;

import android.app.Activity;
import android.view.View;

import com.norbetra.antiradar.util.UIHelper;

public class ZoomButtonController
{
	private final ZoomImageButton button;

	public ZoomButtonController(Activity activity, View button, boolean zoomIn)
	{
		this.button = (ZoomImageButton) button;
		this.button.setZoomIn(zoomIn);
		this.button.setActivity(activity);
	}

	public void setVisible(boolean visible)
	{
		UIHelper.setVisibleOrGone(visible, button);
	}
}
