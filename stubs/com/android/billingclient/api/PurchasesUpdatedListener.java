/*
 * Stand-in for Play Billing's com.android.billingclient.api.PurchasesUpdatedListener (the served
 * billing library lacks the API the code calls).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
