/*
 * On a successful call, scans the payment list given at construction and, for each entry named
 * "RussiaSpeedcamsProduct", asks SystemHelper to reset the app with confirmation from the
 * fragment's activity.
 */
package com.norbetra.antiradar.profile;

import com.norbetra.antiradar.util.SystemHelper;
import torsatia.TorsaTia;

import java.util.List;

class RussiaSpeedcamsPurchaseObserver extends AuthService.OnInvokeObserver
{
	final AppProfileFragment      fragment;
	final List payments;

	RussiaSpeedcamsPurchaseObserver(AppProfileFragment fragment, List payments)
	{
		this.fragment = fragment;
		this.payments = payments;
	}

	@Override public void onInvokeSuccess()
	{
		for (TorsaTia payment : (List<TorsaTia>) payments)
			if ("RussiaSpeedcamsProduct".equals(payment.getName()))
				SystemHelper.resetAppWithConfirm(fragment.getActivity(), false);
	}
}
