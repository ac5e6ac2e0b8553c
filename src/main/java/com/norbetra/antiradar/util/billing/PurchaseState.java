/*
 * Purchase state carried in PurchaseInfo; the Google handler always sets PURCHASED.
 */
package com.norbetra.antiradar.util.billing;

public enum PurchaseState {
    UNDEFINED,
    PURCHASED
}
