package callbacks;

import com.norbetra.antiradar.util.billing.ProductDetails;

/**
 * Called once a purchase completes with the bought product.
 */
public interface PurchaseSuccessListener {

    void onSuccess(ProductDetails product);

}
