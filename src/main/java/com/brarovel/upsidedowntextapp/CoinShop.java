package com.brarovel.upsidedowntextapp;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brarovel.upsidedowntextapp.FirebaseStuff.EmailHandler;
import com.brarovel.upsidedowntextapp.FirebaseStuff.FirebaseHandler;

/**
 * The COIN tab of the wallpaper dialog: the coin packs for sale when signed in, else the sign-in
 * view.
 */
public class CoinShop {
    public View coin_shop_view;

    /**
     * Whether the tab shows the packs or the sign-in view is decided once, here; the view does not
     * follow a later change of sign-in state by itself.
     */
    public CoinShop(Activity activity) {
        if (FirebaseHandler.is_sign_in_firebase_successful(activity))
            coin_shop_view = get_coin_packs_view(activity);
        else
            coin_shop_view = EmailHandler.get_email_view(activity, MainActivity.wallpaperMain.get_alert());
        // The tab adds the view as it is: with these parameters it takes the dialog's whole width.
        coin_shop_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private View get_coin_packs_view(Activity activity) {
        // One billing client serves every pack button of this view; no view is given, so its
        // restore on connecting shows no message.
        final InAppBilling inAppBilling = new InAppBilling(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        // COIN_PACKS and COIN_PACK_COINS are read at the same index, so the button text matches
        // the pack bought: index 1 shows "500 Coins" and buys coins_500.
        for (int i = 0; i < InAppBilling.COIN_PACKS.length; i++) {
            final String product_id = InAppBilling.COIN_PACKS[i];
            Button packButton = new Button(activity);
            packButton.setText(InAppBilling.COIN_PACK_COINS[i] + " Coins");
            packButton.setOnClickListener(view -> inAppBilling.buy_coins(product_id));
            layout.addView(packButton);
        }

        Button signoutButton = new Button(activity);
        signoutButton.setText("Sign out");
        // Signing out refreshes the dialog, which then shows the sign-in view here.
        signoutButton.setOnClickListener(view -> FirebaseHandler.signout(activity));
        layout.addView(signoutButton);
        return layout;
    }
}
