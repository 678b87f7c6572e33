package com.brarovel.upsidedowntextapp;

import android.app.Activity;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.brarovel.upsidedowntextapp.FirebaseStuff.FirebaseHandler;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

/**
 * Buys coin packs through Play Billing and credits their coins to the signed-in account. Each
 * connection also restores the paid coin purchases that are not consumed yet; when a view is
 * given, the result of that restore is shown on it.
 */
public class InAppBilling implements PurchasesUpdatedListener {
    /**
     * Parallel arrays: the pack at index i gives COIN_PACK_COINS[i] coins. Keep both the same
     * length and order.
     */
    public static final String[] COIN_PACKS = {"coins_100", "coins_500", "coins_1000"};
    public static final int[] COIN_PACK_COINS = {100, 500, 1000};

    private final Activity activity;
    private final View view;
    private final BillingClient billingClient;
    /**
     * Set only by the connection callback; until then buy_coins only stores the product.
     */
    private boolean is_connected = false;
    /**
     * Holds at most one waiting pack: a second choice before the connection replaces the first.
     */
    private String product_to_buy = null;

    public InAppBilling(Activity activity) {
        this(activity, null);
    }

    public InAppBilling(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
        // Pending purchases are allowed; they come with a state other than PURCHASED and are
        // skipped when crediting.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(billingResult -> {
            // If setup fails, the client stays unconnected: a chosen pack is only stored and
            // nothing is restored.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
            is_connected = true;
            restore_purchases();
            // A pack chosen before the connection was set up is bought now.
            if (product_to_buy != null) buy_coins(product_to_buy);
        });
    }

    public void buy_coins(String product_id) {
        // Stored before the check so the connection callback can buy it, and cleared before
        // launching so that callback does not buy it a second time.
        product_to_buy = product_id;
        if (!is_connected) return;
        product_to_buy = null;
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductId(product_id).build());
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled flow brings no purchase. A paid one made while signed out stays unconsumed,
        // so a later restore credits it.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null
                && FirebaseHandler.is_sign_in_firebase_successful(activity))
            consume_and_credit(purchases);
    }

    private void restore_purchases() {
        billingClient.queryPurchasesAsync((billingResult, purchases) -> {
            // A signed-out user's purchases are left unconsumed here, so a restore after signing
            // in can still credit them.
            if (purchases.isEmpty()) {
                show_restore_result("Nothing to restore");
            } else if (!FirebaseHandler.is_sign_in_firebase_successful(activity)) {
                show_restore_result("Sign in to restore your purchases");
            } else {
                consume_and_credit(purchases);
                // Shown as soon as consumption is requested, before any consumeAsync answers.
                show_restore_result("Purchases restored");
            }
        });
    }

    private void consume_and_credit(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            final int coins = get_coins(purchase.getProducts());
            // Pending purchases and products that are no coin pack are left unconsumed.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || coins == 0) continue;
            billingClient.consumeAsync(purchase.getPurchaseToken(), (billingResult, purchaseToken) -> {
                // Coins are credited only once the purchase is consumed, so none is credited twice.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    FirebaseHandler.update_coin(activity, coins);
            });
        }
    }

    /**
     * Sums over all products of one purchase: ["coins_100", "coins_500"] gives 600; an unknown id
     * adds 0.
     */
    private static int get_coins(List<String> products) {
        int coins = 0;
        for (String product : products)
            for (int i = 0; i < COIN_PACKS.length; i++)
                if (COIN_PACKS[i].equals(product)) coins += COIN_PACK_COINS[i];
        return coins;
    }

    private void show_restore_result(String msg) {
        if (view != null) Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show();
    }
}
