/*
 * Purchase update listener that ignores every update it receives, for a client whose purchase
 * results are not needed.
 */
package com.norbetra.antiradar.util.billing.internal.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

class NoOpPurchasesUpdatedListener implements PurchasesUpdatedListener {
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // no op
    }
}
