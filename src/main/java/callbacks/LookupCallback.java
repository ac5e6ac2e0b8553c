/*
 * Delivers a lookup result: the matching purchase, or notice of none.
 */
package callbacks;

import com.norbetra.antiradar.util.billing.PurchaseInfo;

public interface LookupCallback {

    void onFound(PurchaseInfo purchase);

    void onNotFound();

}
