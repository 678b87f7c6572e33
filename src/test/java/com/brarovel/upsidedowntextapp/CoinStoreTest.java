/*
 * Tests the COIN tab of the text background dialog from start to finish under Robolectric. Each
 * test clears static state, starts MainActivity, opens the dialog and switches to the COIN tab,
 * then acts through views and the library test hooks. Helpers fill the sign-in form, click pack
 * buttons by their label, and read the coin total and the snackbar from the dialog. Totals are
 * checked as text, and in one test also through FirebaseHandler.get_coin.
 */
package com.brarovel.upsidedowntextapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.brarovel.upsidedowntextapp.FirebaseStuff.FirebaseHandler;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Jobs 21 to 23: the COIN tab of the text background dialog; sign-in, coin packs, restore, account sync. */
@RunWith(RobolectricTestRunner.class)
public class CoinStoreTest {
    private static final String EMAIL = "user@example.com";
    private MainActivity activity;
    /**
     * The dialog held by MainActivity.wallpaperMain. Its views are looked up again after each
     * click, since the COIN tab swaps its content between the sign-in form and the packs.
     */
    private AlertDialog alert;

    @Before
    public void setUp() throws Exception {
        // The reset runs first so that sign-in, billing and listening state from an earlier test
        // in the same JVM does not carry over.
        AppHarness.reset();
        // Set before start so that MainActivity sees it when it launches.
        AppHarness.storeInstall();
        // Keeps the help dialog from opening over the dialog the test drives and from becoming the
        // latest dialog.
        AppHarness.noHelp();
        activity = AppHarness.start();
        // Opens the background dialog. Idling runs its posted work before the alert is read.
        activity.findViewById(R.id.cardViewFABBorderTextBackgroundColor).performClick();
        AppHarness.idle();
        alert = MainActivity.wallpaperMain.get_alert();
        click(R.id.coinCardView);
    }

    /**
     * Each click idles the main looper, so work posted by the click finishes before the next line
     * checks it.
     */
    private void click(int id) {
        alert.findViewById(id).performClick();
        AppHarness.idle();
    }

    /**
     * email, password and confirm_password are included layouts, each with its own editText child,
     * so the lookup goes through the field's root.
     */
    private EditText field(int id) {
        return alert.findViewById(id).findViewById(R.id.editText);
    }

    private void submit(String email, String password) {
        field(R.id.email).setText(email);
        field(R.id.password).setText(password);
        click(R.id.login);
    }

    private String coins() {
        // Non-breaking spaces are removed so that a grouped total compares as plain digits, e.g.
        // "1200".
        return ((TextView) alert.findViewById(R.id.totalCoinTextView)).getText().toString().replace("\u00A0", "");
    }

    private String dialogTitle() {
        // Reads the newest dialog only, so it must be called right after the dialog under test has
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** An account made and verified beforehand (its uid is returned); the user is signed out. */
    private String account() {
        // Creating the user signs it in, which is why it is signed out next. Verifying afterwards
        // lets a later password sign-in succeed.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(EMAIL, "secret");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseAuth.getInstance().signOut();
        FirebaseAuth.verifyEmailForTest(EMAIL);
        return uid;
    }

    private void clickButton(String text) {
        // The first child of coin_shop_wrapper holds the pack buttons and the Sign out button,
        // matched by their exact label.
        ViewGroup packs = (ViewGroup) ((ViewGroup) alert.findViewById(R.id.coin_shop_wrapper)).getChildAt(0);
        for (int i = 0; i < packs.getChildCount(); i++)
            if (((TextView) packs.getChildAt(i)).getText().toString().equals(text)) {
                packs.getChildAt(i).performClick();
                AppHarness.idle();
                return;
            }
        throw new AssertionError("no button " + text);
    }

    /** A paid purchase that was never consumed (the app was closed before crediting it). */
    private void unconsumedPurchase(String product) {
        // With paying on, the flow below completes as a paid purchase. Its listener does nothing,
        // so the purchase is never consumed or credited.
        BillingClient.setPaysForTest(true);
        BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build()
                .launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductId(product).build());
        AppHarness.idle();
    }

    private String snackbar() {
        // Looked up inside the dialog because InAppBilling shows the restore result on the view it
        // was given.
        return ((TextView) alert.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void emailSignUpVerifyAndSignIn() {
        // Switches the form to sign-up, which uses the confirm_password field below.
        click(R.id.coin_store_switch);
        // An empty submit reports field errors before any account call is made.
        submit("not-an-email", "");
        assertEquals("Invalid email address", field(R.id.email).getError().toString());
        assertEquals("Password is required", field(R.id.password).getError().toString());
        field(R.id.confirm_password).setText("other");
        submit(EMAIL, "secret");
        assertEquals("Passwords do not match", field(R.id.confirm_password).getError().toString());
        // Mismatched passwords stop before any account is created.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        field(R.id.confirm_password).setText("short");
        submit(EMAIL, "short");
        // Errors from account creation come back as a toast, not as field errors.
        assertEquals("The given password is invalid. Password should be at least 6 characters", ShadowToast.getTextOfLatestToast());

        field(R.id.confirm_password).setText("secret");
        submit(EMAIL, "secret");
        // A new account stays signed out until its email is verified.
        assertEquals("Verify your account", dialogTitle());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();

        // Switches back to the sign-in form.
        click(R.id.coin_store_switch);
        submit(EMAIL, "secret");
        // Signing in with an unverified email brings up the verify dialog again instead of signing
        // in.
        assertEquals("Verify your account", dialogTitle());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        FirebaseAuth.verifyEmailForTest(EMAIL);
        submit(EMAIL, "wrong");
        assertEquals("Invalid Email or Password!", ShadowToast.getTextOfLatestToast());
        submit(EMAIL, "secret");
        assertEquals("Sign in successful!", ShadowToast.getTextOfLatestToast());
        // After sign-in the tab shows the packs instead of the form; clickButton fails if the 100
        // pack is missing.
        assertNull(alert.findViewById(R.id.login));
        clickButton("100 Coins");
    }

    @Test
    public void forgotPassword() {
        account();
        click(R.id.forgot_password);
        AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reset dialog's only field has focus, so findFocus finds it in the custom panel.
        EditText address = (EditText) ((ViewGroup) reset.findViewById(androidx.appcompat.R.id.custom)).findFocus();
        address.setText("nobody@example.com");
        reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        // An unknown address becomes a field error, and the dialog stays open for the second try
        // below.
        assertEquals("Requested email does not exist!", address.getError().toString());

        address.setText(EMAIL);
        reset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        assertEquals("Password Reset Instructions", dialogTitle());
    }

    @Test
    public void googleSignInCompletesThroughTheResult() {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Removing the active network takes the offline branch; the saved value is restored below.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(R.id.google);
        assertEquals("No Internet Connection. Please check your connection and try again.", ShadowToast.getTextOfLatestToast());
        // While offline, no sign-in request is sent at all.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        shadowOf(cm).setActiveNetworkInfo(network);
        click(R.id.google);
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        // The request carries REQ_SIGN_IN, the same code the results below are delivered with.
        assertEquals(FirebaseHandler.REQ_SIGN_IN, request.requestCode);
        request.send();
        assertEquals(SignInClient.ACTION_SIGN_IN, shadowOf(activity).getNextStartedActivity().getAction());

        // A cancelled result leaves the user signed out.
        shadowOf(activity).callOnActivityResult(FirebaseHandler.REQ_SIGN_IN, Activity.RESULT_CANCELED, null);
        AppHarness.idle();
        assertEquals("Failed to sign in", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // Here the token extra holds the address, and the signed-in user's email then matches it.
        shadowOf(activity).callOnActivityResult(FirebaseHandler.REQ_SIGN_IN, Activity.RESULT_OK,
                new Intent().putExtra(SignInClient.EXTRA_ID_TOKEN, EMAIL));
        AppHarness.idle();
        assertEquals("Sign in successful!", ShadowToast.getTextOfLatestToast());
        assertEquals(EMAIL, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        clickButton("100 Coins");
    }

    @Test
    public void buyCoinsAndRestorePurchases() {
        account();
        // Paid while signed out, so a restore must not credit it yet.
        unconsumedPurchase("coins_100");
        click(R.id.restorePurchaseBtn);
        // While signed out, restore only asks the user to sign in and leaves the purchase for
        // later.
        assertEquals("Sign in to restore your purchases", snackbar());
        assertEquals("0", coins());

        // With paying off, the first tap on the 500 pack below buys nothing, so the total stays
        // the same.
        BillingClient.setPaysForTest(false);
        submit(EMAIL, "secret");
        // The packs view built after sign-in creates a new InAppBilling, whose connection restores
        // the unconsumed 100 pack: 0 + 100 = 100.
        assertEquals("100", coins());
        clickButton("500 Coins");
        assertEquals("100", coins());
        BillingClient.setPaysForTest(true);
        clickButton("500 Coins");
        // The paid pack is credited once consumed: 100 + 500 = 600.
        assertEquals("600", coins());

        unconsumedPurchase("coins_500");
        unconsumedPurchase("coins_100");
        // Both unconsumed packs are restored together: 600 + 500 + 100 = 1200.
        click(R.id.restorePurchaseBtn);
        assertEquals("Purchases restored", snackbar());
        assertEquals("1200", coins());
        // A second restore finds them consumed and adds nothing.
        click(R.id.restorePurchaseBtn);
        assertEquals("1200", coins());
        // The stored total matches the one displayed.
        assertEquals(1200, FirebaseHandler.get_coin(activity));
    }

    @Test
    public void accountSyncAndSignOutReset() {
        String uid = account();
        // Seeds the account's record before sign-in. Signing in then shows the 300 coins and the
        // 200_forest.png wallpaper that the assertions expect.
        FirebaseDatabase.getInstance().getReference(uid).setValue("-1,300,200_forest.png");
        submit(EMAIL, "secret");
        assertEquals("300", coins());
        // Wallpaper names come back with the wallpaper/ folder prefixed.
        assertEquals(Arrays.asList("wallpaper/200_forest.png"), FirebaseHandler.get_purchased_wallpaper(activity));

        // Signing out clears the local total and wallpaper list and brings the sign-in form back
        // to the tab.
        clickButton("Sign out");
        assertEquals("Sign out successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("0", coins());
        assertTrue(FirebaseHandler.get_purchased_wallpaper(activity).isEmpty());
        assertNotNull(alert.findViewById(R.id.login));

        // Bought while signed out and credited on the next sign-in: 300 + 100 = 400, with the
        // wallpaper kept.
        unconsumedPurchase("coins_100");
        submit(EMAIL, "secret");
        assertEquals("400", coins());
        assertEquals(Arrays.asList("wallpaper/200_forest.png"), FirebaseHandler.get_purchased_wallpaper(activity));
        clickButton("Sign out");
        // Signing in again shows the same 400, so the earlier credit was stored on the account and
        // not added twice.
        submit(EMAIL, "secret");
        assertEquals("400", coins());
    }
}
