/*
 * Helpers for the Google Play path: savePurchase records product id, order id and time in
 * AppProfile, savePurchaseAndRefresh also asks SystemHelper to reset the app, and findPurchase
 * picks a purchase by product id.
 */
package com.norbetra.antiradar.util.billing.internal.google;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.norbetra.antiradar.profile.AppProfile;
import com.norbetra.antiradar.util.SystemHelper;

import java.util.List;

public abstract class GooglePurchaseFlow {

    public static void savePurchaseAndRefresh(final Activity activity, String sku, String orderId, long purchaseTime) {
        savePurchase(sku, orderId, purchaseTime);
        SystemHelper.resetAppWithConfirm(activity,true);
    }

    public static void savePurchase(String sku, String orderId, long purchaseTime) {
        AppProfile.INSTANCE.addNote(sku, orderId, purchaseTime);
    }


    /**
     * Returns the first purchase in list order with any product id equal to purchaseSku ignoring
     * case, else null. Example: searching "pro" in [A("x","PRO"), B("pro")] returns A.
     */
    public static Purchase findPurchase(List<Purchase> purchaseList, String purchaseSku) {

        if (purchaseList == null || purchaseList.isEmpty())
            return null;

        for (Purchase purchase : purchaseList) {

            List<String> localSkuList = purchase.getSkus();
            for (String localSku : localSkuList) {

                if (localSku.equalsIgnoreCase(purchaseSku)) {

                    return purchase;
                }
            }
        }

        return null;
    }
}
