/*
 * Holds a store product's id, type, price, currency, title and description as strings fixed at
 * construction; only the price is read back.
 */
package com.norbetra.antiradar.util.billing;

/**
 * A product offered in the store, with its formatted price.
 */
public class ProductInfo {
    private final String productId;
    private final String type;
    private final String price;
    private final String currency;
    private final String title;
    private final String description;

    public ProductInfo(String productId, String type, String price, String currency, String title, String description) {
        this.productId = productId;
        this.type = type;
        this.price = price;
        this.currency = currency;
        this.title = title;
        this.description = description;
    }

    /**
     * Returns the price string exactly as it was passed in; nothing is formatted or joined with
     * the currency here.
     */
    public String getPrice() {
        return price;
    }
}
