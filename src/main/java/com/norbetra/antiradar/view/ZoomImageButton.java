/*
 * Zooms the map continuously while the button is held and by one step on a short tap. A press
 * starts the native scale loop and a timer that posts a scale step of plus or minus 0.04 to the UI
 * thread every 20 ms. Release or cancel stops the loop and the timer, and if it comes less than
 * 500 ms after the press it also makes one zoom in or out. setActivity and setZoomIn must be
 * called first, since no zoom starts without an activity.
 */
package com.norbetra.antiradar.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.NavFragment;

import java.util.Timer;
import java.util.TimerTask;

public class ZoomImageButton extends AppCompatImageButton
{
	private boolean zoomIn;
	private Timer timer;
	private Activity activity;
	private long lastPressTime;

	public ZoomImageButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	private void stopZoom()
	{
		if (!NavApplication.get().isCoreInitialized())
			return;

		NavFragment.nativeScaleMapLoopStop();

		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}

		// On short press, zoom by one step
		if (System.currentTimeMillis() - lastPressTime < 500)
		{
			if (zoomIn)
				NavFragment.nativeZoomIn();
			else
				NavFragment.nativeZoomOut();
		}
	}

	private void startZoom()
	{
		// Check activity is set
		if (activity == null)
			return;

		// Start zoom
		if (!NavApplication.get().isCoreInitialized())
			return;
		// If the native loop refuses to start, no timer is created and lastPressTime is not
		// updated.
		if (!NavFragment.nativeScaleMapLoopStart())
			return;

		TimerTask mTask = new TimerTask()
		{
			public void run()
			{
				if (activity != null)
				{
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							NavFragment.nativeScaleMapLoop(zoomIn ? 0.04 : -0.04);
						}
					});
				}
			}
		};

		timer = new Timer();
		timer.schedule(mTask, 0, 20);

		// Save last timestamp
		lastPressTime = System.currentTimeMillis();
	}

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	public void setZoomIn(boolean zoomIn)
	{
		this.zoomIn = zoomIn;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
		{
			startZoom();
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		{
			stopZoom();
			break;
		}
		}

		// Every touch event is consumed, so the superclass's own click handling never runs.
		return true;
	}
}
