/*
 * Wraps the Play Billing client to sell and restore four in-app donation SKUs, and reports results
 * to a BillingUpdatesListener or through red centred toasts. Construction connects at once, and
 * each successful connection caches SKU details into mSkuDetailsMap. Depending on the integer
 * passed to startServiceConnection, it then queries owned purchases or resumes a purchase for
 * mSkuId. initiatePurchaseFlow and restorePurchases set a flag before their request;
 * onPurchasesUpdated, reached from the library or from queryPurchases1, uses those flags to choose
 * between listener callbacks and toasts, then clears both. Calls that need a connection start one
 * instead while serviceConnected is false.
 */
package online.calvinix.app.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the client's PurchasesUpdatedListener in the constructor, so results of launched
 * billing flows arrive in onPurchasesUpdated on this object.
 */
public class BillingManager implements PurchasesUpdatedListener{
    /**
     * SKU to resume; initiatePurchaseFlow overwrites it before connecting so that a connection
     * started with mode 2 can launch the same SKU once setup succeeds.
     */
    public String mSkuId = "donation300";

    /**
     * Must be non-null when purchase results arrive, because onPurchasesUpdated calls it directly;
     * only the setup callback tolerates null.
     */
    public BillingUpdatesListener updatesListener;

    /**
     * Set to null by destroy once the connection is ended; every method that uses it checks for
     * null first and then does nothing.
     */
    @Nullable
    public BillingClient billingClient;

    /**
     * Stays -1 until the first setup result arrives, then holds the response code of the most
     * recent setup attempt, successful or not.
     */
    public int billingClientResponseCode = -1;

    /**
     * True only between a successful setup and a disconnect; initiatePurchaseFlow and
     * queryPurchases1 start a new connection while it is false.
     */
    public boolean serviceConnected = false;

    /**
     * Tracks whether the listener has heard about setup: 0 means not yet, 1 after onBileOk, 3
     * after onBiliError. Both callbacks require 0, so only the first setup result is reported
     * until startServiceConnection(7) resets it.
     */
    public int start = 0;

    /**
     * Set just before launchBillingFlow so the next onPurchasesUpdated treats its result as the
     * answer to this purchase; cleared at the end of every onPurchasesUpdated call.
     */
    public boolean purchaseFlowInitiated = false;

    /**
     * Set by restorePurchases so the next onPurchasesUpdated reports a restore rather than a plain
     * list; cleared together with purchaseFlowInitiated.
     */
    public boolean restorePurchasesInitiated = false;

    /**
     * SKU details keyed by SKU id, filled asynchronously by querySkuDetails; building a billing
     * flow reads the entry for the requested SKU.
     */
    public Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();

    /**
     * Context for the billing client and the toasts, and host of the billing flow; every toast is
     * skipped when it is null.
     */
    public Activity activity;

    /**
     * Listener to the updates that happen when purchases list was updated or billing setup finished
     */
    public interface BillingUpdatesListener {
        /**
         * Receives the full purchase list when no purchase or restore request is pending, and also
         * after response code 7 during one.
         */
        void onPurchasesUpdated(List<Purchase> purchases);

        /**
         * Called with the last purchased donation found in the list after a purchase flow.
         */
        void onPremiumPurchaseCompleted(Purchase purchase);

        /**
         * Called with the last purchased donation found in the list after restorePurchases.
         */
        void onPremiumPurchaseRestored(Purchase purchase);

        /**
         * Called after the first successful setup following a reset of start.
         */
        void onBileOk();

        /**
         * Called when the first setup attempt following a reset of start fails.
         */
        void onBiliError();
    }

    /**
     * Connects right away in mode 1, so a successful setup loads SKU details and then feeds owned
     * purchases to the listener through onPurchasesUpdated.
     */
    public BillingManager(Activity act, BillingUpdatesListener updateListener){
        activity = act;
        updatesListener = updateListener;

        // Pending purchases are enabled, so a purchase can arrive in a state other than PURCHASED;
        // onPurchasesUpdated checks that state.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this).build();

        start = 0;
        startServiceConnection(1);
    }

    /**
     * Requests details for the four donation SKUs as in-app products; the reply arrives later on
     * the callback, so the map can still be empty when this method returns.
     */
    private void querySkuDetails() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<>();
        skuList.add("donation300");
        skuList.add("donation500");
        skuList.add("donation1000");
        skuList.add("donation1500");
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        if(billingClient != null) {
            billingClient.querySkuDetailsAsync(params.build(),
                    (billingResult, skuDetailsList) -> {
                        // Process the result.
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                            for(SkuDetails skuDetails : skuDetailsList){
                                // With entries already cached, an existing SKU keeps its first
                                // details and only new SKUs are added, so a repeat query after
                                // reconnecting never replaces cached details.
                                if (mSkuDetailsMap != null && !mSkuDetailsMap.isEmpty()) {
                                    try {
                                        if (!mSkuDetailsMap.containsKey(skuDetails.getSku())) {
                                            mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    // Empty map: every returned SKU is stored. A failing put is
                                    // ignored so the rest of the list is still processed.
                                    if (mSkuDetailsMap != null) {
                                        try {
                                            mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                        } catch (Exception e) {
                                        }
                                    }
                                }

                            }
                        }

                    });
        }
    }

    /**
     * Ends the connection only when the client is ready; otherwise the client is kept and later
     * calls can still use it.
     */
    public void destroy() {
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
                // From here on every billing method returns without effect, because each checks
                // billingClient for null.
                billingClient = null;
            }
        }
    }

    public int getBillingClientResponseCode() {
        return billingClientResponseCode;
    }

    public int getStart() {
        return start;
    }

    /**
     * Stores the SKU, then either launches the billing flow from cached details or, without a
     * connection, connects in mode 2 so that setup calls back into this method. Any exception goes
     * to Crashlytics instead of the caller.
     */
    public void initiatePurchaseFlow(String skuId) {

        try {
            mSkuId = skuId;
            if (!serviceConnected) {
                startServiceConnection(2);
            } else {
                // Details must be cached before a flow can be built; an empty cache gets a red
                // toast saying the purchase list is empty.
                if (mSkuDetailsMap != null && !mSkuDetailsMap.isEmpty()) {
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(mSkuDetailsMap.get(skuId))
                            .build();
                    if (billingClient != null) {
                        // Set before launching so the library's later call to onPurchasesUpdated
                        // is routed as a purchase result.
                        purchaseFlowInitiated = true;
                        billingClient.launchBillingFlow(activity, billingFlowParams);
                    }
                } else {
                    if (activity == null)
                        return;
                    try {
                        // Styling used by every toast here: take the toast's default view, find
                        // the platform message TextView, make its text white and centred and the
                        // background red. The inner try lets the toast still show when the view or
                        // TextView is missing or styling throws.
                        Toast toast = Toast.makeText(activity, "Список покупок пуст!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            TextView v = toast.getView().findViewById(android.R.id.message);
                            View toastView = toast.getView();

                            if (v != null && toastView != null) {
                                v.setTextColor(Color.WHITE);
                                try {
                                    // setTextAlignment exists from API 17, so older devices keep
                                    // the default alignment.
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    }
                                } catch (Exception e) {
                                }
                                toastView.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception e) {
                        }
                        toast.show();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * Handles every purchase result, from launched flows through the library and from
     * queryPurchases1 directly. The branch depends on the response code, the list and the two
     * request flags; both flags are cleared at the end whatever happened.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Ends up holding the last matching purchase in list order, so with several donations
        // owned the later one is reported.
        Purchase premiumPurcase = null;

        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Pending purchases are skipped here, so a donation still awaiting payment counts
                // as not found in this branch.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                // Only the four donation SKUs count; other owned products are ignored.
                if ( purchase.getSku().equals("donation300") || purchase.getSku().equals("donation500") || purchase.getSku().equals("donation1000") || purchase.getSku().equals("donation1500")) {
                    premiumPurcase = purchase;
                }
            }
            // With no request pending, as with the mode 1 query after setup, the whole list goes
            // to the listener unfiltered.
            if (purchaseFlowInitiated || restorePurchasesInitiated) {
                if (premiumPurcase != null) {
                    // Both callbacks fire if both flags happen to be set.
                    if (purchaseFlowInitiated) {
                        updatesListener.onPremiumPurchaseCompleted(premiumPurcase);
                    }
                    if (restorePurchasesInitiated) {
                        updatesListener.onPremiumPurchaseRestored(premiumPurcase);
                    }
                } else {
                    // No completed donation: a pending purchase flow gets a payment-failed toast;
                    // otherwise a pending restore gets a toast saying there was no purchase to
                    // restore.
                    if (purchaseFlowInitiated && activity != null) {
                        try {
                            Toast toast = Toast.makeText(activity, "Оплата не прошла!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                TextView v = toast.getView().findViewById(android.R.id.message);
                                View toastView = toast.getView();

                                if (v != null && toastView != null) {
                                    v.setTextColor(Color.WHITE);
                                    try {
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception e) {
                                    }
                                    toastView.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception e) {
                            }
                            toast.show();
                        } catch (Exception e) {
                        }
                    } else if (restorePurchasesInitiated) {
                        if (activity != null) {
                            try {
                                Toast toast = Toast.makeText(activity, "Восстановление не удалось - не было покупки!", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                try {
                                    TextView v = toast.getView().findViewById(android.R.id.message);
                                    View toastView = toast.getView();

                                    if (v != null && toastView != null) {
                                        v.setTextColor(Color.WHITE);
                                        try {
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                            }
                                        } catch (Exception e) {
                                        }
                                        toastView.setBackgroundColor(Color.RED);
                                    }
                                } catch (Exception e) {
                                }
                                toast.show();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            } else {
                updatesListener.onPurchasesUpdated(purchases);
            }

        } else {
            // OK with a null list: the same failure toasts, with a shorter restore message; the
            // listener is not called.
            if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (purchaseFlowInitiated && activity != null) {
                    try {
                        Toast toast = Toast.makeText(activity, "Оплата не прошла!", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        try {
                            TextView v = toast.getView().findViewById(android.R.id.message);
                            View toastView = toast.getView();

                            if (v != null && toastView != null) {
                                v.setTextColor(Color.WHITE);
                                try {
                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                    }
                                } catch (Exception e) {
                                }
                                toastView.setBackgroundColor(Color.RED);
                            }
                        } catch (Exception e) {
                        }
                        toast.show();
                    } catch (Exception e) {
                    }
                } else if (restorePurchasesInitiated) {
                    if (activity != null) {
                        try {
                            Toast toast = Toast.makeText(activity, "Восстановление не удалось!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                TextView v = toast.getView().findViewById(android.R.id.message);
                                View toastView = toast.getView();

                                if (v != null && toastView != null) {
                                    v.setTextColor(Color.WHITE);
                                    try {
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception e) {
                                    }
                                    toastView.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception e) {
                            }
                            toast.show();
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                // User cancelled: one cancellation toast for either request, and nothing at all
                // without a pending request.
                if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    if (activity != null && (restorePurchasesInitiated || purchaseFlowInitiated)) {

                        try {
                            Toast toast = Toast.makeText(activity, "Оплата отменена!", Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            try {
                                TextView v = toast.getView().findViewById(android.R.id.message);
                                View toastView = toast.getView();

                                if (v != null && toastView != null) {
                                    v.setTextColor(Color.WHITE);
                                    try {
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                        }
                                    } catch (Exception e) {
                                    }
                                    toastView.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception e) {
                            }
                            toast.show();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // Response code 7 with a pending request: the list is scanned for donation
                    // SKUs regardless of purchase state, unlike the OK branch.
                    if (billingResult != null && billingResult.getResponseCode() == 7) {
                        if (activity != null && (restorePurchasesInitiated || purchaseFlowInitiated)) {
                            if (purchases != null) {
                                for (Purchase purchase : purchases) {
                                    if ( purchase.getSku().equals("donation300") || purchase.getSku().equals("donation500") || purchase.getSku().equals("donation1000") || purchase.getSku().equals("donation1500")) {
                                        premiumPurcase = purchase;
                                    }
                                }
                                // A matching donation not yet PURCHASED gets a toast saying
                                // payment is being checked and ads turn off once it is confirmed;
                                // otherwise, including no match, the toast says it is already
                                // bought.
                                if (premiumPurcase != null && premiumPurcase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                    try {
                                        Toast toast = Toast.makeText(activity, "Идет проверка оплаты! Когда оплата подтвердится - реклама отключится!", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        try {
                                            TextView v = toast.getView().findViewById(android.R.id.message);
                                            View toastView = toast.getView();

                                            if (v != null && toastView != null) {
                                                v.setTextColor(Color.WHITE);
                                                try {
                                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                    }
                                                } catch (Exception e) {
                                                }
                                                toastView.setBackgroundColor(Color.RED);
                                            }
                                        } catch (Exception e) {
                                        }
                                        toast.show();
                                    } catch (Exception e) {
                                    }
                                } else {
                                    try {
                                        Toast toast = Toast.makeText(activity, "Уже куплено!", Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        try {
                                            TextView v = toast.getView().findViewById(android.R.id.message);
                                            View toastView = toast.getView();

                                            if (v != null && toastView != null) {
                                                v.setTextColor(Color.WHITE);
                                                try {
                                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                    }
                                                } catch (Exception e) {
                                                }
                                                toastView.setBackgroundColor(Color.RED);
                                            }
                                        } catch (Exception e) {
                                        }
                                        toast.show();
                                    } catch (Exception e) {
                                    }
                                }
                                // The list still reaches the listener so it can act on the owned
                                // purchases.
                                updatesListener.onPurchasesUpdated(purchases);
                            } else {
                                // Null list: only the already-bought toast, and the listener is
                                // not called.
                                try {
                                    Toast toast = Toast.makeText(activity, "Уже куплено!", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    try {
                                        TextView v = toast.getView().findViewById(android.R.id.message);
                                        View toastView = toast.getView();

                                        if (v != null && toastView != null) {
                                            v.setTextColor(Color.WHITE);
                                            try {
                                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                }
                                            } catch (Exception e) {
                                            }
                                            toastView.setBackgroundColor(Color.RED);
                                        }
                                    } catch (Exception e) {
                                    }
                                    toast.show();
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else {
                        // Any other code with a non-empty debug message: the toast shows the
                        // prefix, the code, " : " and the message, e.g. code 3 with message m ends
                        // in "3 : m".
                        if (billingResult != null && !TextUtils.isEmpty(billingResult.getDebugMessage())) {

                            if (activity != null && (restorePurchasesInitiated || purchaseFlowInitiated)) {

                                try {
                                    Toast toast = Toast.makeText(activity, "Ошибка номер " + billingResult.getResponseCode() + " : " + billingResult.getDebugMessage(), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    try {
                                        TextView v = toast.getView().findViewById(android.R.id.message);
                                        View toastView = toast.getView();

                                        if (v != null && toastView != null) {
                                            v.setTextColor(Color.WHITE);
                                            try {
                                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                    v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                }
                                            } catch (Exception e) {
                                            }
                                            toastView.setBackgroundColor(Color.RED);
                                        }
                                    } catch (Exception e) {
                                    }
                                    toast.show();
                                } catch (Exception e) {
                                }
                            }
                        } else {
                            // Without a debug message only the code follows the prefix; a null
                            // result shows nothing.
                            if (billingResult != null) {
                                if (activity != null && (restorePurchasesInitiated || purchaseFlowInitiated)) {

                                    try {
                                        Toast toast = Toast.makeText(activity, "Ошибка номер " + billingResult.getResponseCode(), Toast.LENGTH_LONG);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        try {
                                            TextView v = toast.getView().findViewById(android.R.id.message);
                                            View toastView = toast.getView();

                                            if (v != null && toastView != null) {
                                                v.setTextColor(Color.WHITE);
                                                try {
                                                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                                                    }
                                                } catch (Exception e) {
                                                }
                                                toastView.setBackgroundColor(Color.RED);
                                            }
                                        } catch (Exception e) {
                                        }
                                        toast.show();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Clearing both flags means each request is consumed by the first call that follows it,
        // and later unsolicited updates go to the listener's list callback.
        restorePurchasesInitiated = false;
        purchaseFlowInitiated = false;
    }

    /**
     * Runs the client's synchronous purchase query and feeds an OK result into onPurchasesUpdated,
     * so restores and the startup query share one result path. When not connected it reconnects in
     * mode 1 and setup calls this method again, with any restore flag still set.
     */
    public void queryPurchases1() {
        try {

            if (serviceConnected) {
                if (billingClient == null) return;
                // A non-OK result is dropped without calling onPurchasesUpdated, so the request
                // flags are left as they were.
                Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                if (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
                }
            } else {
                startServiceConnection(1);
            }
        } catch (Exception e){
            Crashlytics.logException(e);
        }
    }

    /**
     * The flag must be set before the query, because queryPurchases1 can deliver the result within
     * this same call.
     */
    public void restorePurchases() {
        restorePurchasesInitiated = true;
        queryPurchases1();
    }


    /**
     * Connects the client and, after a successful setup, runs a follow-up chosen by x: 1 queries
     * purchases, 2 resumes the purchase of mSkuId, any other value only loads SKU details. An x of
     * 7 first resets start so this setup result is reported to the listener again.
     */
    public void startServiceConnection(final int x) {

    if(billingClient != null) {
        if (x == 7) start = 0;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onBillingSetupFinished(BillingResult setupBillingResult) {
                // On successful setup, load SKU details and continue the requested action.
                if (setupBillingResult != null && setupBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                    // Only the first result after a reset notifies; start moves to 1 so later
                    // reconnects stay silent.
                    if (updatesListener != null && start == 0) {
                        start = 1;
                        updatesListener.onBileOk();
                    }
                    // Set before the follow-up calls, because queryPurchases1 and
                    // initiatePurchaseFlow check it and would otherwise start yet another
                    // connection instead of doing their work.
                    serviceConnected = true;
                    try {
                        // A failing SKU query is logged, not thrown, so the follow-up below still
                        // runs.
                        querySkuDetails();
                    } catch (Exception e){
                        Crashlytics.logException(e);
                    }
                    if (x == 1) {
                        queryPurchases1();
                    } else if (x == 2) {
                        initiatePurchaseFlow(mSkuId);
                    }

                } else {
                    // A failed first setup moves start to 3, so later failures and successes stay
                    // silent until start is reset.
                    if (updatesListener != null && start == 0){
                        start = 3;
                        updatesListener.onBiliError();
                    }
                }
                if (setupBillingResult != null)
                    billingClientResponseCode = setupBillingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; reconnection happens on the next call that needs the
                // service.
                serviceConnected = false;
            }
        });
    }
    }
}
