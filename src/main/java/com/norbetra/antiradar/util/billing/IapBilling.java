/*
 * Static front end over one billing handler. connect builds the handler through IapBillingFactory
 * and starts its connection, and the callbacks then set the shared connected flag. Most other
 * calls do nothing until that flag is true; queryPurchase instead answers not found. The calls
 * must come in order: connect, then queryProduct, then purchase. The handler sells the product
 * details cached by the last successful product lookup. restorePurchases chains connect and
 * queryPurchase for the fixed product id.
 */
package com.norbetra.antiradar.util.billing;

import android.app.Activity;
import android.content.Intent;

import callbacks.BillingResultHandler;
import callbacks.ConnectionCallback;
import callbacks.LookupCallback;
import callbacks.PurchaseSuccessListener;

import com.norbetra.antiradar.util.SystemHelper;

public abstract class IapBilling {

    static boolean testMode;

    private static BillingResultHandler billing;
    /**
     * Set true only by a successful connection and false on not-supported or disconnect; it gates
     * the methods that call billing, apart from getResponseCode and connect.
     */
    static boolean connected;

    public static void clearCache(){
        if (!connected)
            return;
        billing.clear();
    }

    public static int getResponseCode(Intent data) {
        return billing.parseResponseCode(data);
    }

    public static boolean isTestMode() {
        return testMode;
    }

    /**
     * Starts the purchase flow through setPurchaseCallback; queryProduct must have found the
     * product first, since the handler sells the details cached by that lookup, otherwise nothing
     * happens.
     */
    public static void purchase(BillingConnector purchaseListener) {
        if (!connected)
            return;
        billing.setPurchaseCallback(purchaseListener);
    }

    public static void handleIntent(Intent data) {
        if (!connected)
            return;
        billing.handleIntent(data);
    }

    /**
     * Passes each product lookup result straight to the listener; when not connected the listener
     * is never called.
     */
    public static void queryProduct(final String sku, final ProductQueryListener listener){
        if (!connected)
            return;
        billing.purchaseProduct(BillingQuery.NON_CONSUMABLE, sku, new PurchaseSuccessListener() {
            @Override
            public void onSuccess(ProductInfo productDetails) {
                listener.onSuccess(productDetails);
            }

            public void onNotFound() {
                listener.onNotFound();
            }

            public void onFailure(Exception e) {
                listener.onFail(e);
            }
        });
    }

    /**
     * Unlike queryProduct, reports onNotFound when not connected, so the caller still gets an
     * answer.
     */
    public static void queryPurchase(final String sku, final PurchaseQueryListener listener){
        if (!connected) {
            listener.onNotFound();
            return;
        }

        billing.queryProduct(BillingQuery.NON_CONSUMABLE, sku, new LookupCallback() {
            @Override
            public void onFound(PurchaseInfo purchase) {
                listener.onFound(purchase);
            }

            @Override
            public void onNotFound() {
                listener.onNotFound();
            }

            public void onFail(Exception e) {
                listener.onFail(e);
            }
        });
    }

    /**
     * Connects and, if the fixed product id is owned, asks SystemHelper to reset the app and then
     * drops the client; not found, connection failure and not-supported also drop it. A query
     * failure leaves the client in place, and exceptions thrown while connecting are swallowed.
     */
    public static void restorePurchases(final Activity activity){
            try {
                connect(activity, new PurchaseStartListener() {
                    @Override
                    public void onFail(Exception exception) {
                        clearCache();
                    }

                    @Override
                    public void onNotSupported() {
                        clearCache();
                    }

                    @Override
                    public void onSuccess() {
                        queryPurchase("com.norbetra.antiradar.russiaspeedcams", new PurchaseQueryListener() {
                            @Override
                            public void onFound(PurchaseInfo purchase) {
                                SystemHelper.resetAppWithConfirm(activity,false);
                                clearCache();
                            }

                            @Override
                            public void onNotFound() {
                                clearCache();
                            }

                            @Override
                            public void onFail(Exception e) {
                            }
                        });
                    }
                });
            } catch (Exception e1) {
            }
    }

    public static void setTestMode(boolean testMode) {
        IapBilling.testMode = testMode;
    }

    /**
     * Replaces any earlier handler with a new one from the factory and starts its connection. The
     * connected flag changes only in these callbacks, so it becomes true asynchronously, and a
     * failed setup leaves it unchanged.
     */
    public static void connect(Activity activity, final PurchaseStartListener listener) {
        billing = IapBillingFactory.create(activity);
        billing.setConnectionCallback(new ConnectionCallback() {
            @Override
            public void onSuccess() {
                IapBilling.connected =true;
                listener.onSuccess();
            }

            @Override
            public void onFail(Exception e) {
                listener.onFail(e);
            }

            public void onNotSupported() {
                IapBilling.connected =false;
                listener.onNotSupported();
            }

            @Override
            public void onDisconnected() {
                IapBilling.connected =false;
            }
        });
    }
}
