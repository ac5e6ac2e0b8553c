/*
 * Product kinds a billing query names; copyValues returns a modifiable array.
 */
package com.norbetra.antiradar.util.billing;

public enum BillingQuery {
    NON_CONSUMABLE,
    CONSUMABLE,
    SUBSCRIPTION;

    public static BillingQuery[] copyValues() {
        return BillingQuery.values().clone();
    }
}
