/*
 * Implements the billing handler over the Play Billing client. It lazily builds one BillingClient,
 * starts its connection, looks up product details and owned purchases, launches the purchase flow
 * and acknowledges completed purchases. Details from the last successful product lookup are cached
 * in productDetails, and these are what the purchase flow sells, so a lookup must succeed before
 * setPurchaseCallback does anything. Purchase results arrive through purchasesUpdatedListener,
 * which acts only on the fixed product id and hands it to handlePurchase. Acknowledgement then
 * reports success to the BillingConnector stored by setPurchaseCallback.
 */
package com.norbetra.antiradar.util.billing.internal.google;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import callbacks.BillingResultHandler;
import callbacks.ConnectionCallback;
import callbacks.LookupCallback;
import callbacks.PurchaseSuccessListener;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.norbetra.antiradar.util.billing.BillingConnector;
import com.norbetra.antiradar.util.billing.BillingQuery;
import com.norbetra.antiradar.util.billing.ProductInfo;
import com.norbetra.antiradar.util.billing.PurchaseInfo;
import com.norbetra.antiradar.util.billing.PurchaseState;

import java.util.List;

public class IapBillingGoogle implements BillingResultHandler {

    private final Activity activity;
    private BillingClient billingClient;
    /**
     * Details of the last product found by a lookup; set in toProductInfo and read by
     * setPurchaseCallback as the item to sell. Stays null until a lookup finds the product.
     */
    private ProductDetails productDetails;
    /**
     * Receiver of purchase outcomes; set only when setPurchaseCallback is about to launch a flow.
     */
    private BillingConnector purchaseListener;
    /**
     * Last purchase seen in the purchased state; kept so the acknowledgement callback, which
     * receives only a result, can report which purchase succeeded.
     */
    private Purchase purchase;
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // Only a successful update that carries a list is searched; purchases of any other
            // product id in that list are ignored.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                Purchase p = GooglePurchaseFlow.findPurchase(purchases, "com.norbetra.antiradar.russiaspeedcams");
                if (p != null) {
                    handlePurchase(p);
                }
            } else if (purchaseListener != null) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
                    purchaseListener.onPurchaseCancel();
                else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                    purchaseListener.onPurchaseOwned();
                else
                    purchaseListener.onPurchaseFail();
            }
        }
    };
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            // Success is reported only when acknowledgement returned OK and handlePurchase has
            // stored a purchase; other results are dropped without notice.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchase != null)
                purchaseListener.onPurchaseSuccess(toPurchaseInfo(purchase));
        }
    };

    /**
     * Builds the client on first use and reuses it until clear drops it; returns null if building
     * throws, which every caller checks. Pending purchases are enabled, and purchase updates go to
     * purchasesUpdatedListener.
     */
    private BillingClient getBillingClient(){
        try {
            if (billingClient == null)
                billingClient = BillingClient.newBuilder(activity)
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build();
            return billingClient;
        }
        catch (Exception e){
            return null;
        }
    }

    /**
     * Returns the first entry whose product id equals productId ignoring case, or null for a null
     * id, a null list or no match.
     */
    private ProductDetails findProductDetails(List<ProductDetails> skuDetailsList, String productId) {

        if (productId == null || skuDetailsList == null)
            return null;

        for (ProductDetails productDetails : skuDetailsList) {
            if (productDetails.getProductId().equalsIgnoreCase(productId))
                return productDetails;
        }

        return null;
    }

    /**
     * The billing result is not read: whatever the query returns, the listener gets onSuccess,
     * with null when the product is missing from the list.
     */
    private void onProductDetails(PurchaseSuccessListener listener, String productId, BillingResult billingResult, List<ProductDetails> productDetailsList) {
        ProductDetails productDetails = findProductDetails(productDetailsList, productId);
        listener.onSuccess(toProductInfo(productDetails));

    }

    /**
     * Converts details to the app's ProductInfo and also caches them as the product
     * setPurchaseCallback will sell; null input returns null and leaves the cache alone. Price and
     * currency come from the one-time purchase offer.
     */
    private ProductInfo toProductInfo(com.android.billingclient.api.ProductDetails productDetails) {

        if (productDetails == null)
            return null;
        this.productDetails = productDetails;
        return new ProductInfo(productDetails.getProductId(),
                productDetails.getProductType(),
                productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice(),
                productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode(),
                productDetails.getTitle(),
                productDetails.getDescription());
    }

    public IapBillingGoogle(Activity activity) {

        this.activity = activity;
    }

    @Override
    public void handleIntent(Intent data) {
        // Nothing to handle.
    }

    /**
     * Lists owned purchases of the mapped product type and calls onFound only if one with this sku
     * is in the purchased state. Pending or absent purchases and a missing client give onNotFound;
     * the billing result code is not checked.
     */
    @Override
    public void queryProduct(BillingQuery productType, final String sku,
                             final LookupCallback callback) {
        if (getBillingClient() == null)
            callback.onNotFound();
        else
            getBillingClient().queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(productTypeName(productType)).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

                            Purchase purchase = GooglePurchaseFlow.findPurchase(list, sku);


                            if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                                callback.onFound(toPurchaseInfo(purchase));
                            else
                                callback.onNotFound();
                        }
                    });
    }

    /**
     * Only queries details for productId; the result comes back through onProductDetails, which
     * caches them for a later setPurchaseCallback. With no client, nothing is queried and the
     * listener is not called.
     */
    @Override
    public void purchaseProduct(BillingQuery productType, String productId, final PurchaseSuccessListener listener) {

        ImmutableList productList = ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(productTypeName(productType))
                        .build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        if (getBillingClient() != null)
            getBillingClient().queryProductDetailsAsync(params,
                    (billingResult, productDetailsList) -> onProductDetails(listener, productId, billingResult, productDetailsList)
            );
    }

    /**
     * Drops the client so the next getBillingClient call builds a new one, which is not connected
     * until setConnectionCallback runs again. Cached details and purchase are kept.
     */
    @Override
    public void clear() {
        billingClient = null;
    }

    /**
     * Starts the client's connection and forwards the setup result: OK gives onSuccess, any other
     * code gives onFail with the debug message, and a later loss of service gives onDisconnected.
     */
    @Override
    public void setConnectionCallback(final ConnectionCallback callback) {
        if (getBillingClient() != null)
            getBillingClient().startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        callback.onSuccess();
                    } else {
                        callback.onFail(new Exception(billingResult.getDebugMessage()));
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    callback.onDisconnected();
                }
            });
        else
            callback.onFail(new Exception("Billing client is not initialized"));
    }

    /**
     * Launches the purchase flow for the cached product details, and does nothing if there is no
     * client or no details cached by an earlier lookup. The connector is stored before launch so
     * purchase updates can reach it. Exceptions from launching are ignored, and the connector
     * hears nothing in that case.
     */
    @Override
    public void setPurchaseCallback(BillingConnector billingConnector) {

        if (getBillingClient() != null && productDetails != null) {
            purchaseListener = billingConnector;
            ImmutableList productDetailsParamsList =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                    );

            BillingFlowParams params = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            try {
                billingClient.launchBillingFlow(activity, params);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads the RESPONSE_CODE extra of a result intent, defaulting to the client's ERROR code when
     * it is absent.
     */
    @Override
    public int parseResponseCode(Intent data) {
        return data.getIntExtra("RESPONSE_CODE", BillingClient.BillingResponseCode.ERROR);
    }


    /**
     * Maps a Play purchase using its first product id only. The state is always PURCHASED, so
     * callers check the real state first, as queryProduct and handlePurchase do.
     */
    PurchaseInfo toPurchaseInfo(com.android.billingclient.api.Purchase purchase) {
        return new PurchaseInfo(purchase.getSkus().get(0),
                PurchaseState.PURCHASED,
                purchase.getOrderId(),
                purchase.getPurchaseTime());
    }

    /**
     * CONSUMABLE and NON_CONSUMABLE both map to in-app products, SUBSCRIPTION to subscriptions.
     * The return after the switch is needed because Java does not treat an enum switch as covering
     * every case.
     */
    String productTypeName(BillingQuery productType) {
        switch (productType) {
            case CONSUMABLE:
            case NON_CONSUMABLE:
                return BillingClient.ProductType.INAPP;
            case SUBSCRIPTION:
                return BillingClient.ProductType.SUBS;
        }
        return "";
    }

    /**
     * Acts only on the purchased state, so pending purchases are ignored. An unacknowledged
     * purchase is acknowledged first and success is reported from acknowledgeListener; an already
     * acknowledged one is reported at once.
     */
    void handlePurchase(com.android.billingclient.api.Purchase purchase) {
        if (purchase.getPurchaseState() == com.android.billingclient.api.Purchase.PurchaseState.PURCHASED) {

            // Stored before acknowledging because acknowledgeListener reads this field to build
            // the success report.
            this.purchase = purchase;

            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                if (getBillingClient() != null)
                    getBillingClient().acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
            } else
                purchaseListener.onPurchaseSuccess(toPurchaseInfo(this.purchase));
        }
    }
}
