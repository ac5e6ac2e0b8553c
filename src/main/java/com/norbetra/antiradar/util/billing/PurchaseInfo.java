/*
 * Holds one purchase's product id, state, order id and purchase time, all fixed at construction;
 * getters expose every field except the state.
 */
package com.norbetra.antiradar.util.billing;

/**
 * A purchase as the billing backend reports it.
 */
public class PurchaseInfo {
    private final String productId;
    private final PurchaseState state;
    private final String orderId;
    private final long purchaseTime;

    public PurchaseInfo(String productId, PurchaseState state, String orderId, long purchaseTime) {
        this.productId = productId;
        this.state = state;
        this.orderId = orderId;
        this.purchaseTime = purchaseTime;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Returns the value exactly as the constructor received it; no unit conversion happens here.
     */
    public long getPurchaseTime() {
        return purchaseTime;
    }
}
