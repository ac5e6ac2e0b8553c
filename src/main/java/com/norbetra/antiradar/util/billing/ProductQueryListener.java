/*
 * Receives a product lookup result: its details, not found, or an error.
 */
package com.norbetra.antiradar.util.billing;

public interface ProductQueryListener {
    void onSuccess(ProductInfo product);
    void onNotFound();
    void onFail(Exception exception);
}
