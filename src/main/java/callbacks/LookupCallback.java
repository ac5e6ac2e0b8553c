package callbacks;

import com.norbetra.antiradar.util.billing.Purchase;

/**
 * Reports whether a lookup found an existing purchase.
 */
public interface LookupCallback {

    void onFound(Purchase purchase);

    void onNotFound();

}
