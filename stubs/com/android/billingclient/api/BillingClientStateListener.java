/*
 * Stand-in for Play Billing's com.android.billingclient.api.BillingClientStateListener (the served
 * billing library lacks the API the code calls).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
