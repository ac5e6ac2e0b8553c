/*
 * Receives the billing connection setup result: connected, failed, or not supported.
 */
package com.norbetra.antiradar.util.billing;

public interface PurchaseStartListener {
    void onSuccess();
    void onFail(Exception exception);
    void onNotSupported();
}
