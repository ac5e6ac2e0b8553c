/*
 * Frame layout that hides descendants tagged with the tg_h_limited string when its content would
 * be taller than the height offered. Tagged views are collected once after inflation. Each measure
 * pass shows them, measures the natural height, hides them if that is too tall, and then measures
 * again with the real constraints.
 */
package com.norbetra.antiradar.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norbetra.antiradar.NavApplication;
import com.norbetra.antiradar.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

import uz.radaraniqlovchi.azizbek.R;

public class MinHeightFrame extends FrameLayout {

	private final List<View> limitedViews = new ArrayList<View>();
	private String limitedLabel;

	/**
	 * Instantiates a new min height frame.
	 * 
	 * @param context
	 *        the context
	 * @param attrs
	 *        the attrs
	 */
	public MinHeightFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (!isInEditMode()) {
			collectLimitedViews(this);
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isInEditMode()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			for (View v : limitedViews) {
				UIHelper.show(v);
			}

			// An unspecified height mode gives the content's natural height. Example: a natural
			// height of 900 against an offered 800 sets every tagged view gone.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			if (getMeasuredHeight() > MeasureSpec.getSize(heightMeasureSpec)) {
				for (View v : limitedViews) {
					UIHelper.setGone(v);
				}
			}

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * A tagged view is taken whole and its children are not searched. The label string is loaded
	 * only on the first call.
	 */
	private void collectLimitedViews(View view) {
		if (limitedLabel == null) {
			limitedLabel = NavApplication.get().getString(R.string.tg_h_limited);
		}

		if (limitedLabel.equals(view.getTag())) {
			limitedViews.add(view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectLimitedViews(group.getChildAt(i));
			}
		}
	}
}
