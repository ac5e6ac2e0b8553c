/*
 * Inflates a layout named by the subclass as the fragment view, and keeps the padding of that
 * view's parent stable across the fragment's lifetime. The parent's padding is read in
 * onActivityCreated, once the view sits in its container. It is written back in onDestroyView, so
 * padding changes made while the fragment is shown do not outlive it.
 */
package com.norbetra.antiradar.preference;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norbetra.antiradar.common.BaseFragment;

public abstract class BaseLayoutFragment extends BaseFragment
{
	// ================================================================================================================
	// Fields
	// ================================================================================================================

	private final Rect padding = new Rect();

	protected View rootView;

	// ================================================================================================================
	// Protected methods
	// ================================================================================================================

	private void savePadding()
	{
		// Precondition: rootView already has a parent, which holds only after the view has been
		// added to its container.
		View vw = (View) rootView.getParent();
		padding.set(vw.getPaddingLeft(), vw.getPaddingTop(), vw.getPaddingRight(), vw.getPaddingBottom());
	}

	protected void restorePadding()
	{
		if (rootView != null)
		{
			if (rootView.getParent() != null)
			{
				View vw = (View) rootView.getParent();
				vw.setPadding(padding.left, padding.top, padding.right, padding.bottom);
			}
		}
	}

	@Override
	protected PrefActivity getSettingsActivity()
	{
		return (PrefActivity) getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		savePadding();
	}

	protected abstract int getLayoutRes();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment machinery adds the view to container itself,
		// and that is what gives rootView the parent that savePadding reads.
		rootView = inflater.inflate(getLayoutRes(), container, false);
		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		restorePadding();
	}
}
