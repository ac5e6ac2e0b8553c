/*
 * Creates the billing handler used by IapBilling; create returns a new Google Play handler per
 * call.
 */
package com.norbetra.antiradar.util.billing;

import android.app.Activity;

import callbacks.BillingResultHandler;

import com.norbetra.antiradar.util.billing.internal.google.IapBillingGoogle;

public abstract class IapBillingFactory {

    public static BillingResultHandler create(Activity activity) {
        return new IapBillingGoogle(activity);
    }
}
