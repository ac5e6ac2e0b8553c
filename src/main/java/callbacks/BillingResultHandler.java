/*
 * Declares what a billing handler provides: processing a returned Intent, querying or buying a
 * product by SKU with results sent to callbacks, wiring callbacks, reading response codes, and
 * clearing.
 */
package callbacks;

import android.content.Intent;

import com.norbetra.antiradar.util.billing.BillingConnector;
import com.norbetra.antiradar.util.billing.BillingQuery;

public interface BillingResultHandler {

    void handleIntent(Intent intent);

    void queryProduct(BillingQuery query, String sku, LookupCallback callback);

    void purchaseProduct(BillingQuery query, String sku, PurchaseSuccessListener listener);

    void clear();

    void setConnectionCallback(ConnectionCallback connectionListener);

    void setPurchaseCallback(BillingConnector billingConnector);

    int parseResponseCode(Intent data);

}
