/*
 * Shows the premium notification on any broadcast this receiver gets, ignoring the intent's
 * contents.
 */
package com.norbetra.antiradar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurchasePremiumReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationHelper.showPremiumNotification();
    }
}
