// Stand-in for the Play Billing client: no purchase sheet, no server. It answers unpaid (the user
// cancels the flow) unless a test calls setPaysForTest(true); then a launched flow makes a
// PURCHASED purchase that queryPurchasesAsync returns until it is consumed. As the service does, it
// answers later, on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    private static final List<Purchase> unconsumed_purchases = new ArrayList<>();
    private static int purchase_count = 0;
    private static boolean pays = false;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The real builder's build throws IllegalArgumentException when enablePendingPurchases was
         * not called or no listener was set; this stub builds regardless.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        later(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        later(() -> {
            if (!pays) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            } else {
                Purchase purchase = new Purchase(params.productId, "token" + (++purchase_count));
                unconsumed_purchases.add(purchase);
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(PurchasesResponseListener responseListener) {
        later(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(unconsumed_purchases)));
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        later(() -> {
            boolean owned = unconsumed_purchases.removeIf(purchase -> purchase.getPurchaseToken().equals(purchaseToken));
            consumeListener.onConsumeResponse(new BillingResult(owned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), purchaseToken);
        });
    }

    /** Test-only: the only switch that makes launched flows pay. */
    public static void setPaysForTest(boolean paysForTest) {
        pays = paysForTest;
    }

    /** Test-only: back to unpaid, with no unconsumed purchase. */
    public static void resetForTest() {
        pays = false;
        unconsumed_purchases.clear();
    }
}
