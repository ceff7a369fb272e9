/*
 * Stand-in for Play Billing's com.android.billingclient.api.BillingClient (the served billing
 * library, 4.0.0 and later, lacks the Purchase.getSku() the code calls). It answers unpaid: the
 * connection succeeds, no product details are offered, no purchases are owned, and a purchase
 * flow cannot start (BILLING_UNAVAILABLE, told to the PurchasesUpdatedListener too, as Play
 * Billing does). Callbacks come on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

/**
 * Declares the Play Billing names the code uses, all answered by the nested Unpaid client; unlike
 * Play Billing, nothing here ever calls onBillingServiceDisconnected.
 */
public abstract class BillingClient {

    /**
     * Only three of Play Billing's response codes are defined, with its values; others, such as
     * ITEM_ALREADY_OWNED, are absent.
     */
    public static final class BillingResponseCode {
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int OK = 0;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public abstract boolean isReady();

    public abstract void startConnection(BillingClientStateListener listener);

    public abstract void endConnection();

    public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

    public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

    public abstract Purchase.PurchasesResult queryPurchases(String skuType);

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Play Billing's build() throws when no listener was set or enablePendingPurchases was not
         * called; this one builds an Unpaid client either way.
         */
        public BillingClient build() {
            return new Unpaid(listener);
        }
    }

    private static final class Unpaid extends BillingClient {

        private static final BillingResult OK = BillingResult.newBuilder()
                .setResponseCode(BillingResponseCode.OK).build();

        private final PurchasesUpdatedListener purchasesListener;
        private volatile boolean ready;

        Unpaid(PurchasesUpdatedListener purchasesListener) {
            this.purchasesListener = purchasesListener;
        }

        @Override
        public boolean isReady() {
            return ready;
        }

        @Override
        public void startConnection(BillingClientStateListener listener) {
            ready = true;
            onMain(() -> listener.onBillingSetupFinished(OK));
        }

        @Override
        public void endConnection() {
            ready = false;
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
            onMain(() -> listener.onSkuDetailsResponse(OK, Collections.emptyList()));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            BillingResult result = BillingResult.newBuilder()
                    .setResponseCode(BillingResponseCode.BILLING_UNAVAILABLE)
                    .setDebugMessage("Billing stand-in: payments are not available.")
                    .build();
            onMain(() -> purchasesListener.onPurchasesUpdated(result, null));
            return result;
        }

        @Override
        public Purchase.PurchasesResult queryPurchases(String skuType) {
            return new Purchase.PurchasesResult(OK, Collections.emptyList());
        }

        private static void onMain(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
