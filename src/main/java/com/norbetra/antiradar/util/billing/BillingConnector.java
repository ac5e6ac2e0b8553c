/*
 * Receives a purchase flow's outcome: success with details, cancel, failure, or already owned.
 */
package com.norbetra.antiradar.util.billing;

public interface BillingConnector {
    void onPurchaseSuccess(PurchaseInfo purchase);

    void onPurchaseCancel();

    void onPurchaseFail();

    void onPurchaseOwned();
}
