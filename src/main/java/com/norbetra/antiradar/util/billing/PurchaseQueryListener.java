/*
 * Receives an owned-purchase lookup: the purchase, not found, or an error.
 */
package com.norbetra.antiradar.util.billing;

public interface PurchaseQueryListener {
    void onFound(PurchaseInfo purchase);

    void onNotFound();

    void onFail(Exception exception);
}
