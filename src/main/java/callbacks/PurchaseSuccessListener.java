/*
 * Receives the product details once a purchase succeeds.
 */
package callbacks;

import com.norbetra.antiradar.util.billing.ProductInfo;

public interface PurchaseSuccessListener {

    void onSuccess(ProductInfo product);

}
